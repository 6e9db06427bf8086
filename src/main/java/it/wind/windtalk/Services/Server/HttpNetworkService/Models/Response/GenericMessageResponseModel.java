/*
 * Holds a list of message items as a plain bean, which its getter and setter read and replace
 * whole.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

import java.util.List;

public class GenericMessageResponseModel {
    private List<GenericMessageItemResponseModel> items;
    public List<GenericMessageItemResponseModel> getItems() {
        return items;
    }
    public void setItems(List<GenericMessageItemResponseModel> items) {
        this.items = items;
    }
}
