/*
 * Carries a title, a boolean flag and a list of DetailOrderModel entries. The list can be null,
 * since nothing here creates it.
 */
package my.altetia.altetia.model.chat;

import java.util.List;

import my.altetia.altetia.model.DetailOrderModel;

public class ChatLinkApiModel {
    private List<DetailOrderModel> detailOrder;
    private boolean flag;
    private String title;

    public List<DetailOrderModel> getDetailOrder() {
        return detailOrder;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFlag() {
        return flag;
    }
}
