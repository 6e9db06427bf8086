package it.wind.windtalk.DataModel;

import java.util.HashMap;

/**
 * One tariff option of a balance (Saldo) message: its title, its option values by name, priority,
 * expiry and classification.
 */
public class OptionBalance {

    private String title;

    private HashMap<String, String> options;

    private String priority;

    private String expire;

    private String classificazione;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOptions(HashMap<String, String> options) {
        this.options = options;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setClassificazione(String classificazione) {
        this.classificazione = classificazione;
    }
}
