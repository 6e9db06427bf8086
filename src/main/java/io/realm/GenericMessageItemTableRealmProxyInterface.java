package io.realm;

/**
 * Declares realmGet$/realmSet$ accessor pairs for one item of a generic message. Five fields are
 * ints: identifier, action, type, trigger and target. Three are strings: caption, value and
 * actionTargetUrl.
 */
public interface GenericMessageItemTableRealmProxyInterface {
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public int realmGet$action();
    public void realmSet$action(int value);
    public int realmGet$type();
    public void realmSet$type(int value);
    public int realmGet$trigger();
    public void realmSet$trigger(int value);
    public int realmGet$target();
    public void realmSet$target(int value);
    public String realmGet$caption();
    public void realmSet$caption(String value);
    public String realmGet$value();
    public void realmSet$value(String value);
    public String realmGet$actionTargetUrl();
    public void realmSet$actionTargetUrl(String value);
}
