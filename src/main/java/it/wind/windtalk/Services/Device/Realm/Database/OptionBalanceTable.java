/*
 * Realm model for one option-balance entry: an int key and five text fields for title, options,
 * priority, expiry and classification. The public accessors delegate to realmGet$/realmSet$ so a
 * managed proxy can back them with the stored row. Because priority and expire are text, any
 * ordering or date logic on them works on strings unless a caller parses them first.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.OptionBalanceTableRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class OptionBalanceTable extends RealmObject implements OptionBalanceTableRealmProxyInterface {

    /**
     * Unique int key; inserting a second object with the same value through a plain insert fails.
     */
    @PrimaryKey
    private int identifier;
    private String title;
    /**
     * A single String, so the whole options value is stored and compared as one piece of text.
     */
    private String options;
    /**
     * Text, not a number: sorting on it is by characters, so "10" comes before "9".
     */
    private String priority;
    /**
     * Kept as a String rather than a Date, so no date comparison happens on it; two values match
     * only if their text is identical.
     */
    private String expire;
    private String classificazione;

    public int getIdentifier() {
        return realmGet$identifier();
    }

    public void setIdentifier(int identifier) {
        realmSet$identifier(identifier);
    }

    public String getClassificazione() {
        return realmGet$classificazione();
    }

    public void setClassificazione(String classificazione) {
        realmSet$classificazione(classificazione);
    }

    public String getExpire() {
        return realmGet$expire();
    }

    public void setExpire(String expire) {
        realmSet$expire(expire);
    }

    public String getOptions() {
        return realmGet$options();
    }

    public void setOptions(String options) {
        realmSet$options(options);
    }

    public String getPriority() {
        return realmGet$priority();
    }

    public void setPriority(String priority) {
        realmSet$priority(priority);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }


    /**
     * These overrides only read or write their fields; the getters and setters above go through
     * them so the managed path is used when present.
     */
    @Override
    public String realmGet$classificazione() {
        return classificazione;
    }

    @Override
    public String realmGet$expire() {
        return expire;
    }

    @Override
    public int realmGet$identifier() {
        return identifier;
    }

    @Override
    public String realmGet$options() {
        return options;
    }

    @Override
    public String realmGet$priority() {
        return priority;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$classificazione(String classificazione) {
        this.classificazione = classificazione;
    }

    @Override
    public void realmSet$expire(String expire) {
        this.expire = expire;
    }

    @Override
    public void realmSet$identifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public void realmSet$options(String options) {
        this.options = options;
    }

    @Override
    public void realmSet$priority(String priority) {
        this.priority = priority;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

}
