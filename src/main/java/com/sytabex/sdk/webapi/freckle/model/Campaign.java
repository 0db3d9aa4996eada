/*
 * Identifies a campaign by id and line item, both set in the constructor; text, title and
 * actionUrl are public mutable fields that stay null unless they are assigned directly.
 */
package com.sytabex.sdk.webapi.freckle.model;

public final class Campaign {

    public String campaignId;
    public String lineItem;
    public String text;
    public String title;
    public String actionUrl;

    public Campaign(String campaignId, String lineItem) {
        this.campaignId = campaignId;
        this.lineItem = lineItem;
    }

    @Override
    public String toString() {
        return "Campaign{" +
                "campaignId='" + campaignId + '\'' +
                ", lineItem='" + lineItem + '\'' +
                ", text='" + text + '\'' +
                ", title='" + title + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                '}';
    }
}
