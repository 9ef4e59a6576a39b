/*
 * A reward entry pairing a type code with a count, filled either directly or from a JSON object,
 * and turned into an icon path and a count label for display.
 */
package com.solvelix.adventuresmash;

class RewardItem
{
    int type;
    int count;
    
    public RewardItem() {
        this.type = 0;
        this.count = 0;
    }
    
    public final RewardItem setValues(final int type, final int count) {
        this.type = type;
        this.count = count;
        return this;
    }
    
    public final RewardItem readFrom(final JsonObject jsonObject) {
        // A missing "it" or "cn" key yields 0; type 0, like any code outside 1 to 7, gets an empty
        // icon path.
        this.type = jsonObject.getInt("it", 0);
        this.count = jsonObject.getInt("cn", 0);
        return this;
    }
    
    public final String getIconPath() {
        return (this.type == 1) ? "art/coin_flat" : ((this.type == 2) ? "art/heart" : ((this.type == 3) ? "art/tournaments/icon_tickets_med_blank" : ((this.type == 4) ? "art/newitem_swap" : ((this.type == 5) ? "art/newitem_shuffle" : ((this.type == 6) ? "art/newitem_sleep" : ((this.type == 7) ? "art/newitem_mulligan" : ""))))));
    }
    
    public final String getCountText() {
        String s;
        if (this.type == 1) {
            // Type 1 shows the bare number, e.g. "50"; every other type reads "X 50".
            s = String.valueOf(this.count);
        }
        else {
            s = "X " + this.count;
        }
        return s;
    }
}
