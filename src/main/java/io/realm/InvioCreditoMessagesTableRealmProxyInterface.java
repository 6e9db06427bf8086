package io.realm;

/**
 * One get/set pair per stored field of InvioCreditoMessagesTable, implemented by the model and by its proxy.
 */
public interface InvioCreditoMessagesTableRealmProxyInterface {
    public int realmGet$identifier();
    public String realmGet$invioCreditoIdTransazione();
    public String realmGet$invioCreditoMessage();
    public void realmSet$identifier(int identifier);
    public void realmSet$invioCreditoIdTransazione(String invioCreditoIdTransazione);
    public void realmSet$invioCreditoMessage(String invioCreditoMessage);
}
