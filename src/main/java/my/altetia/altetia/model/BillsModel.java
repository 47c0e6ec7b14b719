/*
 * Holds a bill: match and hotel flags, label text, and data with a currency, a total and a list of
 * revenue lines, each with a name, date, time, quantity and amount. Getters for the nested objects
 * and the revenue list never return null, so callers can chain calls such as
 * getData().getRevenue() without checks.
 */
package my.altetia.altetia.model;

import java.util.ArrayList;
import java.util.List;

public class BillsModel {
    private boolean isMatch;
    private boolean isHotel;
    private Labels labels;
    private Data data;

    public Data getData() {
        // A missing data block yields a new empty Data on each call, and it is not stored, so
        // changes made to it are lost.
        if (data == null) {
            return new Data();
        } else {
            return data;
        }
    }

    public Labels getLabels() {
        if (labels == null) {
            return new Labels();
        } else {
            return labels;
        }
    }

    public boolean isHotel() {
        return isHotel;
    }

    public boolean isMatch() {
        return isMatch;
    }

    public class Revenue {
        private String Name;
        private String ConsumptionDate;
        private String ConsumptionTime;
        private int Quantity;

        private double price;
        private Amount Amount;

        public Amount getAmount() {
            if (Amount == null) {
                return new Amount();
            } else {
                return Amount;
            }
        }

        public String getConsumptionDate() {
            return ConsumptionDate;
        }

        public String getConsumptionTime() {
            return ConsumptionTime;
        }

        public String getName() {
            return Name;
        }

        public String getQuantity() {
            // Quantity is returned as text, so 3 becomes "3" and an absent quantity reads as "0".
            return String.valueOf(Quantity);
        }
    }

    public class Data {
        private String Currency;
        private String TotalPrice;

        private List<Revenue> Revenue;

        public String getCurrency() {
            return Currency;
        }

        public List<Revenue> getRevenue() {
            // Unlike getData, the empty list is kept, so later calls return the same list.
            if (Revenue == null) {
                Revenue = new ArrayList<>();
            }
            return Revenue;
        }

        public String getTotalPrice() {
            return TotalPrice;
        }
    }

    public class Labels {
        private String pms_bills_disclaimer;

        public String getPms_bills_disclaimer() {
            return pms_bills_disclaimer;
        }
    }

    public class Amount {
        private String Value;

        public String getValue() {
            return Value;
        }
    }
}
