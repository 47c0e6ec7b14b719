/*
 * Holds one named option group of an item and its attributes; each attribute carries a name, a
 * price and currency as text, and a selected flag.
 */
package my.altetia.altetia.model;

import java.util.List;

public class ItemOptionsModel {
    private String name;
    private List<AttributesModel> attributes;

    public String getName() {
        return name;
    }

    public List<AttributesModel> getAttributes() {
        return attributes;
    }

    public static class AttributesModel {
        private String name;
        private String price;
        private String currency;
        /**
         * The only field with a setter, so a choice is recorded on the attribute object itself.
         */
        private boolean selected;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getCurrency() {
            return currency;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
