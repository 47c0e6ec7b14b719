/*
 * Builds one list row per ItemsModel, showing its title, a sale badge, an optional price with
 * currency and a background image, plus an optional quick-buy icon. The constructor reads the base
 * color, side margin, purchase toggle and labels from Core's data holder once, and every row uses
 * those values. getView inflates a fresh row on each call and ignores convertView. It decides
 * price and quick-buy visibility from the item's module name, then re-anchors the price block.
 * Tapping quick-buy fetches the item's details on a background thread; on success it adds the item
 * to the cart with default option choices and shows a snackbar.
 */
package my.altetia.altetia.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.ItemOptionsModel;
import my.altetia.altetia.model.ItemsModel;
import my.altetia.altetia.model.RoomServiceItemModel;
import my.altetia.altetia.model.TimeLineApiModel;

public class ItemsListViewAdapter extends BaseAdapter {
    Context context;
    int baseColor;
    List<ItemsModel> items;
    int margin;
    View mainActivityView;
    /**
     * Stays false unless the constructor reads true; while it is false the quick-buy icon is
     * hidden on every row.
     */
    boolean togglePurchased = false;
    TimeLineApiModel.LangModel labels;

    public ItemsListViewAdapter(Context context, List<ItemsModel> items , View mainActivityView) {
        this.context = context;
        this.items = items;
        this.baseColor = Core.getInstance().getDataHolder().getBaseColor();
        // Pixel size of the side margin, applied as the price block's right margin only when the
        // quick-buy icon is hidden.
        this.margin = context.getResources().getDimensionPixelSize(R.dimen.promoMarginCardSides);
        this.mainActivityView = mainActivityView;
        this.togglePurchased = Core.getInstance().getDataHolder().getTimeLineApiModel().getTogglePurchased();
        this.labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /*always inflate a new row*/
        View item = LayoutInflater.from(context).inflate(R.layout.items_item_row, null);

        /*views*/
        LinearLayout pricesLayout = item.findViewById(R.id.items_price_background);
        TextView titleTV = item.findViewById(R.id.items_title);
        TextView priceTV = item.findViewById(R.id.items_price);
        TextView currencyTV = item.findViewById(R.id.items_currency);
        ImageView saleIV = item.findViewById(R.id.items_sale);
        ImageView fastBuyIV = item.findViewById(R.id.items_fastBuy_icon);
        ImageView backgroundIV = item.findViewById(R.id.items_background_image);

        /*getting parent model*/
        final ItemsModel msg = (ItemsModel) getItem(position);

        /*setting title*/
        titleTV.setText(msg.getName());

        if(msg.isOnSale()) {
            saleIV.setVisibility(View.VISIBLE);
        } else {
            saleIV.setVisibility(View.GONE);
        }

        // The price is hidden for the "room request", "surveys" and "movies" modules
        // (case-insensitive) and for an empty price string. Using "".equals(...) means a null
        // price does not throw at this check and falls through to the visible branch.
        if(msg.getModule().equalsIgnoreCase("room request") || msg.getModule().equalsIgnoreCase("surveys") || "".equals(msg.getPrice()) || msg.getModule().equalsIgnoreCase("movies")) {
            pricesLayout.setVisibility(View.GONE);
        } else {
            pricesLayout.setVisibility(View.VISIBLE);
            priceTV.setText(msg.getPrice());

            currencyTV.setText(msg.getCurrency());
        }

        // The price block's parent must be a RelativeLayout, because the cast and the rules below
        // depend on it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pricesLayout.getLayoutParams();

        // Quick-buy is hidden in pre-demo login, for web check-in hotels, when purchases are
        // toggled off, or for the generic, movies, promotions, room request and surveys modules.
        // For example, module "Room Service" with the toggle on and neither flag set shows the
        // icon.
        if((Core.getInstance().getDataHolder().getLoginData().isPreDemo() || Core.getInstance().getDataHolder().getIsHotelApiModel().isWeb_check_in())|| !togglePurchased || msg.getModule().equalsIgnoreCase("generic") || msg.getModule().equalsIgnoreCase("movies") || msg.getModule().equalsIgnoreCase("promotions") || msg.getModule().equalsIgnoreCase("room request") || msg.getModule().equalsIgnoreCase("surveys")) {
            fastBuyIV.setVisibility(View.GONE);
            // LEFT_OF is removed before ALIGN_PARENT_RIGHT is added, so the two anchors never both
            // apply; the block then hugs the row's right edge with the side margin.
            lp.rightMargin = margin;
            lp.removeRule(RelativeLayout.LEFT_OF);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            fastBuyIV.setVisibility(View.VISIBLE);
            // When the icon is visible, the price sits directly left of it, so no extra right
            // margin is used.
            lp.rightMargin = 0;

            lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.LEFT_OF, R.id.items_fastBuy_icon);
        }

        // Setting the params again makes the layout apply the changed rules and margin.
        pricesLayout.setLayoutParams(lp);

        try {

            // The listener is attached on every row, but a GONE icon receives no taps, so it fires
            // only where quick-buy is shown.
            fastBuyIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AsyncTask<Void, Void, Void>() {
                        Pair<RoomServiceItemModel, Integer> resultPair;
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // The blocking detail request runs off the main thread. The pair
                            // carries the parsed model and a status code that onPostExecute
                            // branches on.
                            resultPair = Core.getInstance().getAppService().getRoomServiceItemDetail(msg.getUrl());
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);

                            // Status codes are handled as follows: 200 adds to cart, 107 shows the
                            // refresh dialog, 108 returns to home mode, 117 shows the server's
                            // message, 102 shows the no-internet label, and any other code shows
                            // the generic error.
                            if (resultPair.second == 200) {
                                //select the first attribute of every option
                                for (ItemOptionsModel options : resultPair.first.getItem_details().getOptions()) {
                                    // The first attribute of each option becomes the default
                                    // choice. An option whose attribute list is empty makes get(0)
                                    // throw IndexOutOfBoundsException.
                                    options.getAttributes().get(0).setSelected(true);
                                }
                                // The cart receives the item_details object with those selections
                                // already applied.
                                Core.getInstance().getDataHolder().addCartItem(resultPair.first.getItem_details());
                                Snackbar.make(mainActivityView, labels.getMessages().getAdded_to_cart(), Snackbar.LENGTH_SHORT).show();
                            } else if (resultPair.second == 107){
                                AppService.showRefreshDialog();
                            } else if (resultPair.second == 108){
                                AppService.refreshToHomeMode();
                            } else if (resultPair.second == 117){
                                Snackbar.make(mainActivityView, resultPair.first.getMessage(), Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(mainActivityView, (resultPair.second == 102) ? labels.getMessages().getNo_internet_found() : labels.getMessages().getError(), Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();

                }
            });

        }catch (Exception e) {
            e.printStackTrace();
        }

        /*setting background*/
        backgroundIV.setBackgroundColor(baseColor);

        // The base color stays visible behind the image until Picasso finishes. A load that throws
        // here, such as an empty path, which Picasso rejects, is only logged and leaves the plain
        // color.
        try {
            Picasso.get().load(msg.getImage()).into(backgroundIV);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }
}
