/*
 * Exercises hotel-side ordering through the screens: nested menus, price arithmetic on the item
 * screen, cart editing and removal, checkout with room login, and room requests. Results are
 * checked in three places: the screen text, the cart list in the shared DataHolder, and the orders
 * recorded by BackendServer. Checkout answers the room login with roomLogin, and openCart is the
 * one way the tests reach the cart.
 */
package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import my.altetia.altetia.core.Core;
import standin.server.BackendServer;

/** Hotel services: menus, item detail, cart and order, room requests. */
public class ServicesTest extends AppTest {
    String top() { return host.top().getClass().getSimpleName(); }

    void has(String... parts) {
        String t = host.texts();
        for (String p : parts) assertTrue(p + " not in: " + t, t.contains(p));
    }

    /**
     * Asserting CartActivity right away means that a later has() check can never pass against some
     * other screen.
     */
    void openCart() {
        host.tap("altetia");
        host.tap("View cart");
        assertEquals("CartActivity", top());
    }

    @Test
    public void menusNestAsDeepAsTheData() {
        host.launch("hotel");
        host.tap("In-Room Dining");
        assertEquals("MenuLevelOneActivity", top());
        has("Breakfast", "Mains", "Drinks", "You may also like", "Breakfast in bed");
        host.tap("Mains");
        has("Local favourites", "Western", "Late check-out");
        host.tap("Local favourites");
        assertEquals("MenuLevelTwoActivity", top());
        has("Mee Goreng", "22.00", "Chicken Satay", "28.00");
        host.back();
        host.back();
        host.back();
        host.tap("Movies");
        host.tap("Pay per view");
        has("Today's offers", "New this week", "New releases", "Weekend Movie Pass");
        host.tap("View");
        assertEquals("MovieListActivity", top());
        has("Storm Front", "City Lights");
    }

    @Test
    public void priceTotalWithOptionQuantityAndAddOn() {
        host.launch("hotel");
        host.tap("In-Room Dining");
        host.tap("Breakfast");
        host.tap("Pancakes");
        assertEquals("ItemDetailActivity", top());
        has("TOPPING", "Maple syrup", "24.00");
        host.tap("Chocolate ( + MYR 3.00)");
        has("27.00");
        host.wheel(3);
        has("81.00");
        host.tap("Add-on");
        has("Remove add-on", "90.00");
        host.tap("With milk ( + MYR 1.00)");
        has("91.00");
        host.tap("Add to cart");
        assertEquals("MenuLevelTwoActivity", top());
        openCart();
        has("Pancakes", "Quantity: 3", "Topping: Chocolate", "81.00", "Coffee", "Milk: With milk", "10.00", "91.00", "Place order");
    }

    @Test
    public void fastBuyThenEditAndRemoveInCart() {
        host.launch("hotel");
        host.tap("In-Room Dining");
        host.tap("Breakfast");
        host.tap("Pancakes");
        host.tap("Add to cart");
        host.back();
        host.tap("Drinks");
        host.tap("items_fastBuy_icon");
        // host.seen keeps the message bars and toasts shown during the test, so a toast that has
        // already gone can still be checked.
        assertTrue(host.seen.toString().contains("Added to cart"));
        openCart();
        has("Pancakes", "Coffee", "Milk: Black", "33.00");
        // "edit_txt" and "remove_txt" are tapped by view id, and the change lands on the Pancakes
        // line.
        host.tap("edit_txt");
        assertEquals("EditCartDetailActivity", top());
        host.wheel(2);
        host.tap("Chocolate ( + MYR 3.00)");
        has("54.00");
        host.tap("Add to cart");
        assertEquals("CartActivity", top());
        has("Quantity: 2", "Topping: Chocolate", "63.00");
        host.tap("remove_txt");
        String t = host.texts();
        assertFalse(t, t.contains("Pancakes"));
        has("Coffee", "9.00");
        assertEquals(1, Core.getInstance().getDataHolder().getCartItems().size());
    }

    @Test
    public void removingTheLastItemLeavesNoOrder() {
        host.launch("hotel");
        host.tap("In-Room Dining");
        host.tap("Breakfast");
        host.tap("Pancakes");
        host.tap("Add to cart");
        openCart();
        has("Pancakes", "Place order");
        host.tap("remove_txt");
        String t = host.texts();
        assertFalse(t, t.contains("Pancakes") || t.contains("Place order"));
    }

    @Test
    public void emptyCartOffersNoOrder() {
        host.launch("hotel");
        openCart();
        String t = host.texts();
        assertFalse(t, t.contains("Place order") || t.contains("Remove"));
    }

    @Test
    public void orderChargedToRoomThenRatePrompt() {
        host.launch("hotel");
        host.tap("In-Room Dining");
        host.tap("Breakfast");
        host.tap("Pancakes");
        host.tap("Add to cart");
        openCart();
        host.tap("Place order");
        assertEquals("CheckOutActivity", top());
        has("Press confirm to purchase", "MYR 24.00");
        host.tap("Confirm");
        has("Please select the options below to proceed");
        roomLogin("101", "Aisha");
        has("Thank you for your purchase", "Your order will be charged to your room", "OK");
        List<JsonObject> orders = BackendServer.records("order");
        assertEquals(1, orders.size());
        assertEquals("101", orders.get(0).get("room").getAsString());
        assertTrue(orders.get(0).toString(), orders.get(0).toString().contains("Pancakes (Maple syrup)"));
        assertTrue(Core.getInstance().getDataHolder().getCartItems().isEmpty());
        host.tap("OK");
        assertEquals("CartActivity", top());
        has("Enjoying the app?", "Rate now");
        host.tap("Later");
        for (int i = 0; i < 3; i++) host.back();
        host.tap("Guest Information");
        host.tap("My Bill");
        has("Pancakes (Maple syrup)", "24.00");
    }

    /** The app posts a chosen add-on as its own item: the bill holds it once. */
    @Test
    public void addOnIsBilledOnce() {
        host.launch("hotel");
        host.tap("In-Room Dining");
        host.tap("Breakfast");
        host.tap("Nasi Lemak");
        host.tap("Add-on");
        host.tap("Add to cart");
        openCart();
        placeOrderAndGoHome();
        host.tap("Guest Information");
        host.tap("My Bill");
        String t = host.texts();
        // Equal first and last indexes mean "Orange Juice" appears no more than once in the bill
        // text.
        assertEquals(t, t.indexOf("Orange Juice"), t.lastIndexOf("Orange Juice"));
        has("Nasi Lemak", "Total: MYR 475.00");
    }

    @Test
    public void refusedOrderShowsServerMessageAndKeepsCart() {
        host.launch("hotel");
        host.tap("In-Room Dining");
        host.tap("Mains");
        host.tap("Local favourites");
        host.tap("Mee Goreng");
        host.tap("Add to cart");
        openCart();
        host.tap("Place order");
        host.tap("Confirm");
        roomLogin("101", "Aisha");
        assertEquals("CheckOutActivity", top());
        assertTrue(host.seen.toString().contains("Sorry, Mee Goreng is sold out for today."));
        has("Press confirm to purchase", "Confirm");
        assertTrue(BackendServer.records("order").isEmpty());
        assertEquals(1, Core.getInstance().getDataHolder().getCartItems().size());
    }

    @Test
    public void roomRequestPlacedAndRatePromptOnlyOnce() {
        host.launch("hotel");
        host.tap("Room Requests");
        host.tap("Housekeeping");
        host.tap("Extra towels");
        assertEquals("RoomRequestActivity", top());
        host.wheel(2);
        host.tap("Request");
        has("Press confirm to send your request");
        host.tap("Confirm");
        roomLogin("101", "Aisha");
        has("Thank you for your request", "Your request has been placed");
        host.tap("OK");
        assertEquals("RoomRequestActivity", top());
        has("Enjoying the app?");
        host.tap("Later");
        host.tap("Request");
        host.tap("Confirm");
        host.tap("OK");
        assertEquals("RoomRequestActivity", top());
        assertNull(host.dialog());
        List<JsonObject> orders = BackendServer.records("order");
        assertEquals(2, orders.size());
        JsonObject line = orders.get(0).getAsJsonArray("lines").get(0).getAsJsonObject();
        assertEquals("Extra towels", line.get("name").getAsString());
        assertEquals(2, line.get("qty").getAsInt());
    }

    /** A request cancelled on the confirm screen and asked again sends the item once. */
    @Test
    public void cancelledRoomRequestIsSentOnce() {
        // Cancel on the confirm screen must drop the pending item, so the order sent after the
        // second Request holds a single line.
        host.launch("hotel");
        host.tap("Room Requests");
        host.tap("Housekeeping");
        host.tap("Extra pillows");
        host.tap("Request");
        host.tap("Cancel");
        host.tap("Request");
        host.tap("Confirm");
        roomLogin("101", "Aisha");
        has("Your request has been placed");
        assertEquals(1, BackendServer.records("order").get(0).getAsJsonArray("lines").size());
    }
}
