/*
 * Builds item rows with the same layout as the main items list, but reads Core and labels through
 * their true-flagged variants. Each row shows a title, a sale badge, a price with currency unless
 * the module is surveys or the price is empty, and a background image. The quick-buy icon is
 * always hidden, so the price block is always pinned to the right edge with the side margin.
 * getView inflates a new row on every call and ignores convertView.
 */
package my.altetia.altetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.ItemsModel;
import my.altetia.altetia.model.TimeLineApiModel;

public class TouriezItemsListViewAdapter extends BaseAdapter {
    Context context;
    int baseColor;
    List<ItemsModel> items;
    int margin;
    View mainActivityView;
    boolean togglePurchased = false;
    TimeLineApiModel.LangModel labels;

    public TouriezItemsListViewAdapter(Context context, List<ItemsModel> items , View mainActivityView) {
        this.context = context;
        this.items = items;
        this.baseColor = Core.getInstance(true).getDataHolder().getBaseColor();
        // Pixel size of the right margin applied to every row's price block.
        this.margin = context.getResources().getDimensionPixelSize(R.dimen.promoMarginCardSides);
        this.mainActivityView = mainActivityView;
        this.labels = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);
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

        // The surveys check comes first, then the price text. For example, module "Spa" with price
        // "12.00" shows the price and currency, while price "" hides the block. A null price
        // throws at equals.
        if(msg.getModule().equalsIgnoreCase("surveys")) {
            pricesLayout.setVisibility(View.GONE);
        } else if(!msg.getPrice().equals("")) {
            pricesLayout.setVisibility(View.VISIBLE);
            priceTV.setText(msg.getPrice());
            currencyTV.setText(msg.getCurrency());

        } else {
            pricesLayout.setVisibility(View.GONE);
        }
        // The price block's parent must be a RelativeLayout for this cast to succeed.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pricesLayout.getLayoutParams();
        // Quick-buy is never offered here, so the price anchoring is fixed. LEFT_OF is removed so
        // it cannot conflict with ALIGN_PARENT_RIGHT.
        fastBuyIV.setVisibility(View.GONE);
        lp.rightMargin = margin;
        lp.removeRule(RelativeLayout.LEFT_OF);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Setting the params again makes the layout apply the new margin and rule.
        pricesLayout.setLayoutParams(lp);
        /*setting background*/
        backgroundIV.setBackgroundColor(baseColor);
        // The base color set above shows until the image loads. A load that throws, such as an
        // empty path, is only logged and the row is still returned.
        try {
            Picasso.get().load(msg.getImage()).into(backgroundIV);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }
}
