/*
 * Shows the shopping cart held in the shared data holder as one card per item, with a running
 * total and a purchase bar. onResume rebuilds every card from the holder's list and recomputes
 * `sum` card by card. Each card's remove handler subtracts its own price from that total. Place
 * order blurs the screen and then opens checkout with the total. setOverlay shows the purchase bar
 * only when the user is not in pre-demo and the cart has items. setPreDemo re-runs it whenever the
 * pre-demo flag stops matching `pagePreDemo`.
 */
package my.altetia.altetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.core.AltetiaApplication;
import my.altetia.altetia.model.ItemDetailModel;
import my.altetia.altetia.model.ItemOptionsModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;

public class CartActivity extends CoreActivity {

    /**
     * cart items
     */
    List<ItemDetailModel> cartItems;

    /**
     * Stays false through the first onResume, where onCreate's setOverlay has just run. Later
     * resumes call setPreDemo to pick up any pre-demo change made on other screens.
     */
    boolean executeOnResume;

    TimeLineApiModel.LangModel labels;
    /**
     * cart items container
     */
    LinearLayout mainLinear;

    TextView sumPriceTV, currencyTV, purchaseButton;

    /**
     * Total of all shown card prices. It is reset in onResume, grown by cartItemCreator and
     * reduced by remove clicks.
     */
    double sum;

    CoreActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        setTitle(labels.getTitles().getCart());
        setIcon(R.drawable.view_cart_toolbar);
        chatLy.setVisibility(View.VISIBLE);
        mainLinear = findViewById(R.id.cart_main_linear);
        currencyTV = findViewById(R.id.purchase_bar_currency);
        sumPriceTV = findViewById(R.id.purchase_bar_fee);
        activity = this;

        cartItems = Core.getInstance().getDataHolder().getCartItems();

        setOverlay();
        // Lets setPreDemo act from now on, since it checks this base-class flag first.
        successAPIOnce = true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 0 is the checkout started from the place-order button.
        switch (requestCode) {
            case 0:
                // After a checkout result of 1, the rate-me prompt replaces the pending rate-me
                // timer if it has not been shown yet. Otherwise the cart closes.
                if (resultCode == 1) {
                    if (!Core.getInstance().getDataHolder().isRateMeShowed()) {
                        if (AltetiaApplication.getInstance().getRateMeTimer() != null)
                            AltetiaApplication.getInstance().getRateMeTimer().cancel();

                        new Utils().rateMyApps(this);
                    } else finish();
                }
                break;
            case 1:
                if (resultCode==1) {
                    // After a login result of 1, a listener is registered so the overlay is
                    // re-evaluated once the menu login finishes.
                    setMenuLoginListener(new ShareActivity.MenuLoginListener() {
                        @Override
                        public void onMenuLoginCompleted() {
                            setPreDemo();
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
        // Must be zeroed before the cards are rebuilt, because cartItemCreator adds each item's
        // price to it.
        sum = 0;
        purchaseButton = findViewById(R.id.purchase_bar_button);
        purchaseButton.setText(labels.getButtons().getPlace_order());

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout opens only after the blur succeeds. onBlurError does nothing, so on
                // failure the user stays on the cart.
                BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent i = new Intent(activity, CheckOutActivity.class);
                        // Passes `sum` as it stands when the blur completes, so it includes any
                        // removals made since the last resume.
                        i.putExtra("price", sum);
                        i.putExtra("checkOutType", 0);
                        i.putExtra("TRACE_REQ_CODE", 0);

                        startChildActivityForResult(i, 0);
                    }

                    @Override
                    public void onBlurError() {

                    }
                });
            }
        });

        cartItems = Core.getInstance().getDataHolder().getCartItems();

        // Clears the previous cards so that each resume does not duplicate them.
        mainLinear.removeAllViews();

        if (cartItems != null && cartItems.size() > 0) {
            // The bar's currency label comes from the first item only.
            currencyTV.setText(cartItems.get(0).getCurrency());

            for (final ItemDetailModel cartItem : cartItems) {
                cartItemCreator(cartItem);
            }
        }
        sumPriceTV.setText(Utils.priceWithDecimal(sum));

        if (executeOnResume) {
            setPreDemo();
        } else {
            executeOnResume = true;
        }
    }

    /**
     * create a card view for every cart item
     *
     * @param item cart item
     */
    void cartItemCreator(final ItemDetailModel item) {
        final LinearLayout fatherLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.cart_image_card, null);
        final LinearLayout removeLayout = fatherLayout.findViewById(R.id.cart_remove_background);
        final LinearLayout editLayout = fatherLayout.findViewById(R.id.cart_edit_background);

        ((TextView) fatherLayout.findViewById(R.id.edit_txt)).setText(labels.getButtons().getEdit());
        ((TextView) fatherLayout.findViewById(R.id.remove_txt)).setText(labels.getButtons().getRemove());

        final ImageView backImage =  fatherLayout.findViewById(R.id.cart_backImage);
        final TextView titleTV = fatherLayout.findViewById(R.id.cart_title);
        final TextView currencyTextView = fatherLayout.findViewById(R.id.cart_image_card_image_currency);
        final TextView priceTV = fatherLayout.findViewById(R.id.cart_image_card_image_price);

        currencyTextView.setText(item.getCurrency());

        // For example, a unit price of 10 with a selected option costing 2, at quantity 3, gives
        // 36. That 36 is added to the total, and the remove handler subtracts the same figure.
        double price = calculatePrice(item);
        sum += price;

        priceTV.setText(Utils.priceWithDecimal(price));
        titleTV.setText(item.getName());

        // An exception while loading the image is only logged, so the card is still built without
        // a picture.
        try {
            Picasso.get()
                    .load(item.getImage())
                    .into(backImage);

        } catch (Exception e) {
            e.printStackTrace();
        }


        RelativeLayout row = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.cart_item_row, null);
        TextView rowTV = row.findViewById(R.id.cart_item_row_textView);
        rowTV.setText(labels.getTitles().getQuantity()+": " + item.getQuantity());
        fatherLayout.addView(row);

        // Each selected attribute gets its own "option: attribute" row. Unselected ones are
        // skipped, and an option with nothing selected adds no row.
        for (ItemOptionsModel option : item.getOptions()) {
            List<ItemOptionsModel.AttributesModel> list = option.getAttributes();

            for (ItemOptionsModel.AttributesModel attribute : list) {
                if (attribute.isSelected()) {
                    row = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.cart_item_row, null);
                    rowTV = row.findViewById(R.id.cart_item_row_textView);

                    rowTV.setText(option.getName() + ": " + attribute.getName());
                    fatherLayout.addView(row);

                }
            }
        }

        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the item from the holder's list and from the local reference, then drops
                // the card and lowers the shown total by this card's price.
                Core.getInstance().getDataHolder().getCartItems().remove(item);
                cartItems.remove(item);
                mainLinear.removeView(fatherLayout);
                sum -= price;
                sumPriceTV.setText(Utils.priceWithDecimal(sum));
                // When the last item goes, the purchase bar is hidden and the shown total is set
                // to "0".
                if (cartItems.size() < 1) {
                    shareInvisible();
                }
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EditCartDetailActivity.class);
                // The edit screen receives the item's current index in cartItems, not a fixed id.
                intent.putExtra("POSITION", cartItems.indexOf(item));
                startChildActivity(intent);
            }
        });

        mainLinear.addView(fatherLayout);
    }

    /**
     * calculate item price with options price
     *
     * @param itemDetailModel selected item
     * @return sum of item price
     */
    double calculatePrice(ItemDetailModel itemDetailModel) {
        // Works as unit price plus every selected attribute price, all times quantity. For "1,200"
        // with selected attributes "50" and "25" at quantity 2, commas are stripped to 1200, then
        // 1200+50+25=1275, and 1275×2=2550. A price text that is still not numeric after the
        // commas are removed makes parseDouble throw NumberFormatException.
        Double price = 0D;

        price += Double.parseDouble(itemDetailModel.getPrice().replace(",", ""));

        for (ItemOptionsModel option : itemDetailModel.getOptions()) {
            for (ItemOptionsModel.AttributesModel attr : option.getAttributes()) {
                if (attr.isSelected()) {
                    price += Double.parseDouble(attr.getPrice().replace(",", ""));
                }
            }
        }
        price *= itemDetailModel.getQuantity();
        return price;
    }

    private void setPreDemo() {
        // Acts only when the login's pre-demo flag differs from `pagePreDemo`. Flipping the
        // boolean then makes them equal, so repeated calls do nothing until the flag changes
        // again.
        if (successAPIOnce && Core.getInstance().getDataHolder().getLoginData().isPreDemo() != pagePreDemo) {
            pagePreDemo = !pagePreDemo;

            setOverlay();
        }
    }

    private void setOverlay() {
        // Pre-demo users, or an empty or null cart, get no purchase bar.
        if (Core.getInstance().getDataHolder().getLoginData().isPreDemo() || cartItems == null || cartItems.size() < 1) {

            shareInvisible();
        } else {
            sumPriceTV.setText(Utils.priceWithDecimal(sum));
            
            findViewById(R.id.activity_cart_bottom_line).setVisibility(View.VISIBLE);
            findViewById(R.id.cart_purchase_bar_layer).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the bottom line and purchase bar and shows "0". The `sum` field itself is left
     * unchanged.
     */
    void shareInvisible(){
        findViewById(R.id.activity_cart_bottom_line).setVisibility(View.GONE);
        findViewById(R.id.cart_purchase_bar_layer).setVisibility(View.GONE);

        sumPriceTV.setText("0");
    }
}
