/*
 * Lets the user change the quantity and option choices of an item already in the cart, then writes
 * the item back to its cart slot. onCreate reads the cart index from the intent, loads labels and
 * the item, binds views in initView and fills them in makeView. A wheel offers quantities 1 to 10,
 * and one card per option lists its attributes; any wheel change or attribute tap re-runs
 * calculatePrice to refresh the total. The purchase button stores the chosen quantity and replaces
 * the cart entry at the same index before finishing.
 */
package my.altetia.altetia.activity;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.ItemOptionListAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.ItemDetailModel;
import my.altetia.altetia.model.ItemOptionsModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.SizingUtils;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.spinnerwheel.AbstractWheel;
import my.altetia.altetia.utils.spinnerwheel.OnWheelChangedListener;
import my.altetia.altetia.utils.spinnerwheel.OnWheelClickedListener;
import my.altetia.altetia.utils.spinnerwheel.adapters.AbstractWheelTextAdapter;
import my.altetia.altetia.utils.spinnerwheel.adapters.NumericWheelAdapter;

public class EditCartDetailActivity extends CoreActivity {
    CoreActivity activity;

    /**
     * Intent extra key for the cart index; when it is absent the default -1 makes onCreate skip
     * loading the item and building the views.
     */
    public static final String POSITION = "POSITION";
    LinearLayout linearLayout;
    LinearLayout detailLayout;
    RelativeLayout topImageRelative;
    TextView purchaseButton;
    ImageView titleImage;
    TextView titleTextView;
    TextViewPlus desTextView;
    AbstractWheel horizontalPicker;
    LinearLayout optionLists;
    LinearLayout suggestionLists;
    LinearLayout priceView;
    TextView feeTV, currencyTV;

    Animation slide = null;
    List<Pair<Integer, Boolean>> quantity;
    CharSequence[] charSequences;

    int marginBT;
    TimeLineApiModel.LangModel labels;

    //status vars
    ItemDetailModel itemModel;

    /**
     * Quantity as shown on the wheel (index plus one); copied into itemModel only when the
     * purchase button is pressed.
     */
    int quantityTm;
    int position;

    /**
     * The wheel shows values 1 to 10 formatted with two digits, so index 0 reads "01" and a
     * quantity q sits at index q-1. Tapping an item scrolls to it through the horizontalPicker
     * field, which is the wheel the only caller passes in.
     */
    void makeQuantity(AbstractWheel aHorizontalPicker) {
        AbstractWheelTextAdapter numberAdapter = new NumericWheelAdapter(activity, 1, 10, "%02d");
        numberAdapter.setItemResource(R.layout.wheel_text_centered);
        numberAdapter.setItemTextResource(R.id.text);
        aHorizontalPicker.setViewAdapter(numberAdapter);
        aHorizontalPicker.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                horizontalPicker.setCurrentItem(itemIndex, true);
            }
        });
    }

    /**
     * Inflates one card per option and appends it to optionLists in call order. Its list click
     * handler gives single selection: every attribute of the option is cleared, then the tapped
     * one is selected, the list is redrawn and the total recomputed.
     */
    void optionCreator(final ItemOptionsModel optionItem) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.item_detail_option_card, null);
        TextView title = view.findViewById(R.id.item_detail_option_card_title);
        ListView optionList = view.findViewById(R.id.item_detail_option_card_listView);
        title.setText(optionItem.getName().toUpperCase());
        optionList.setAdapter(new ItemOptionListAdapter(activity, optionItem.getAttributes()));

        SizingUtils.setListViewHeightBasedOnChildren(optionList);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < optionItem.getAttributes().size(); i++) {
                    optionItem.getAttributes().get(i).setSelected(false);
                }
                optionItem.getAttributes().get(position).setSelected(true);
                ((ItemOptionListAdapter) parent.getAdapter()).notifyDataSetChanged();
                calculatePrice();
            }
        });

        optionLists.addView(view);

    }

    /**
     * Total is the base price plus the price of every selected attribute across all options, times
     * the quantity. Commas are stripped before parsing, so "1,250.00" parses as 1250.0. Example:
     * base "10.00", one selected attribute "2.50", wheel index 2 gives (10.0 + 2.5) * 3 = 37.5.
     * Needs itemModel, horizontalPicker and feeTV set, and a non-numeric price throws
     * NumberFormatException.
     */
    void calculatePrice() {
        Double price = 0.0;

        price = price + Double.parseDouble(itemModel.getPrice().replace(",", ""));
        for (ItemOptionsModel optionItem : itemModel.getOptions()) {
            for (ItemOptionsModel.AttributesModel attr : optionItem.getAttributes()) {
                if (attr.isSelected())
                    price = price + Double.parseDouble(attr.getPrice().replace(",", ""));
            }
        }
        // Wheel index is zero-based, so index 0 means a quantity of 1.
        price = price * ((double) (horizontalPicker.getCurrentItem() + 1));
        feeTV.setText(my.altetia.altetia.utils.Utils.priceWithDecimal(price));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        // Labels must be loaded before initView, which sets the button text from them.
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        TextViewPlus quantityTitle = findViewById(R.id.quantity_title);
        quantityTitle.setText(labels.getTitles().getQuantity());
        Bundle bundle = getIntent().getExtras();
        position = bundle.getInt(POSITION, -1);
        if (position != -1) {
            itemModel = Core.getInstance().getDataHolder().getCartItems().get(position);
            setTitle(itemModel.getName());

            getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());

            // Assigned before initView and makeView because the wheel adapter and option inflation
            // use it as their context.
            activity = EditCartDetailActivity.this;
            BlurBehind.getInstance().setBackground(EditCartDetailActivity.this);
            initView();
            marginBT = activity.getResources().getDimensionPixelSize(R.dimen.promoMarginCardBT);
            slide = AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_in);
            // The price bar slides in over 800 ms; fill-after keeps it at its end position once
            // the animation stops.
            slide.setDuration(800);
            slide.setFillAfter(true);
            slide.setFillEnabled(true);


            makeView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
    }

    /**
     * The price bar and detail area start hidden and are only shown by makeView once they are
     * filled.
     */
    void initView() {
        linearLayout = findViewById(R.id.activity_item_detail_main_LinearLayout);
        detailLayout = findViewById(R.id.activity_item_detail_main_detail);
        topImageRelative = findViewById(R.id.item_detail_backImage_relative);

        purchaseButton = findViewById(R.id.purchase_bar_button);
        purchaseButton.setText(labels.getButtons().getAdd_to_cart());
        priceView = findViewById(R.id.purchase_bar_view);
        priceView.setVisibility(View.GONE);
        feeTV = findViewById(R.id.purchase_bar_fee);
        currencyTV = findViewById(R.id.purchase_bar_currency);

        detailLayout.setVisibility(View.GONE);
        titleImage = findViewById(R.id.item_detail_backImage);
        titleTextView = findViewById(R.id.item_detail_title);
        desTextView = findViewById(R.id.item_detail_description_textView);
        horizontalPicker = findViewById(R.id.quantity_card_horizontalPicker);
        optionLists = findViewById(R.id.item_detail_option_linearList);
    }

    void makeView() {
        currencyTV.setText(itemModel.getCurrency());
        // A failed image load is only logged, so the rest of the screen is still built.
        try {
            Picasso.get().load(itemModel.getImage()).into(titleImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleTextView.setText(itemModel.getName());
        desTextView.setText(itemModel.getDescription());
        desTextView.postHyperLink(desTextView);
        makeQuantity(horizontalPicker);

        // Sets the wheel from the saved quantity, e.g. quantity 3 becomes index 2. The changing
        // listener is added only afterwards, so this call does not trigger it and the first total
        // is computed explicitly.
        horizontalPicker.setCurrentItem(itemModel.getQuantity() - 1);
        quantityTm = horizontalPicker.getCurrentItem() + 1;
        calculatePrice();

        horizontalPicker.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                quantityTm = horizontalPicker.getCurrentItem() + 1;
                calculatePrice();
            }
        });
        detailLayout.setVisibility(View.VISIBLE);
        //Option
        for (ItemOptionsModel optionModel : itemModel.getOptions()) {
            optionCreator(optionModel);
        }
        priceView.setVisibility(View.VISIBLE);

        priceView.startAnimation(slide);
        // Option selections were already set on itemModel's attributes by the card click handlers,
        // so only the quantity is copied here.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemModel.setQuantity(quantityTm);

                // Replaces the entry in place: inserting at position pushes the old entry to
                // position+1, which is then removed. Example: [A, B, C] with position 1 becomes
                // [A, B', B, C], then [A, B', C].
                Core.getInstance().getDataHolder().getCartItems().add(position, itemModel);
                Core.getInstance().getDataHolder().getCartItems().remove(position + 1);
                finish();
            }
        });
    }

}
