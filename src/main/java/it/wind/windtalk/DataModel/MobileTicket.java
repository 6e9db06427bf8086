package it.wind.windtalk.DataModel;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.Utilities.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The SMS ticket catalogue: the municipalities that sell tickets, each with its ticket types. It
 * is read from the tickets file that Services downloads (R.string.tickets_file in the app's files
 * folder), a JSON array of municipalities:
 * <pre>
 * [{"nome", "ragioneSociale", "partitaIva", "localita", "info", "note", "website",
 *   "numeroTelefono", "pathImmagineLogo", "ordinamento",
 *   "tickets": [{"nome", "descrizione", "prezzo", "specialPrice", "costoRichiesta", "durata",
 *                "msisdn", "msg", "regex", "gruppi": [...], "colore", "validitaValore",
 *                "validitaUnita", "isLeaf", "ordinamento", "note"}]}]
 * </pre>
 * The file is read again whenever it has changed since the last read. A missing or unreadable
 * file gives an empty catalogue.
 */
public class MobileTicket {

    private static MobileTicket instance = null;

    private List<Municipals> municipalsList = new ArrayList<>();
    private long loadedVersion = -1;

    public static synchronized MobileTicket getMobileTicket() {
        if (instance == null) {
            instance = new MobileTicket();
        }
        return instance;
    }

    /**
     * Every municipality of the catalogue, in file order, each holding its tickets.
     */
    public synchronized List<Municipals> getMunicipalsList() {
        File file = new File(Application.getInstance().getFilesDir(), Application.getInstance().getString(R.string.tickets_file));
        long version = file.isFile() ? file.lastModified() + file.length() : -1;
        if (version != loadedVersion) {
            municipalsList = version == -1 ? new ArrayList<Municipals>() : parse(file);
            loadedVersion = version;
        }
        return municipalsList;
    }

    /**
     * The tickets of the municipality whose locality is the given one, or null when there is none.
     */
    public List<Tickets> getTicketsFromMunicipalName(String localita) {
        for (Municipals municipal : getMunicipalsList()) {
            if (municipal.getLocalita() != null && municipal.getLocalita().equals(localita)) {
                return municipal.getTickets();
            }
        }
        return null;
    }

    /**
     * The ticket of the named municipality whose SMS text is msg, or null when there is none.
     */
    public Tickets getTicketFromMunicipalName(String municipalName, String msg) {
        for (Municipals municipal : getMunicipalsList()) {
            if (municipal.getNome() != null && municipal.getNome().equals(municipalName)) {
                for (Tickets ticket : municipal.getTickets()) {
                    if (ticket.getMsg() != null && ticket.getMsg().equals(msg)) {
                        return ticket;
                    }
                }
            }
        }
        return null;
    }

    private static List<Municipals> parse(File file) {
        List<Municipals> result = new ArrayList<>();
        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) {
                    int count = in.read(data, read, data.length - read);
                    if (count < 0) break;
                    read += count;
                }
            } finally {
                in.close();
            }
            JSONArray municipalsJson = new JSONArray(new String(data, "UTF-8"));
            for (int i = 0; i < municipalsJson.length(); i++) {
                JSONObject m = municipalsJson.getJSONObject(i);
                Municipals municipal = new Municipals();
                municipal.setNome(m.optString("nome"));
                municipal.setRagioneSociale(m.optString("ragioneSociale"));
                municipal.setPartitaIva(m.optString("partitaIva"));
                municipal.setLocalita(m.optString("localita"));
                municipal.setInfo(m.optString("info"));
                municipal.setNote(m.optString("note"));
                municipal.setWebsite(m.optString("website"));
                municipal.setNumeroTelefono(m.optString("numeroTelefono"));
                municipal.setPathImmagineLogo(m.optString("pathImmagineLogo"));
                municipal.setOrdinamento(m.optInt("ordinamento"));

                List<Tickets> tickets = new ArrayList<>();
                JSONArray ticketsJson = m.optJSONArray("tickets");
                for (int j = 0; ticketsJson != null && j < ticketsJson.length(); j++) {
                    JSONObject t = ticketsJson.getJSONObject(j);
                    Tickets ticket = new Tickets();
                    ticket.setMunicipal(municipal.getNome());
                    ticket.setNome(t.optString("nome"));
                    ticket.setDescrizione(t.optString("descrizione"));
                    ticket.setPrezzo(t.optString("prezzo"));
                    ticket.setSpecial(t.optString("specialPrice"));
                    ticket.setCostoRichiesta(t.optString("costoRichiesta"));
                    ticket.setDurata(t.optString("durata"));
                    ticket.setMsisdn(t.optString("msisdn"));
                    ticket.setMsg(t.optString("msg"));
                    ticket.setRegex(t.optString("regex"));
                    ticket.setColore(t.optString("colore"));
                    ticket.setValiditaValore(t.optString("validitaValore"));
                    ticket.setValiditaUnita(t.optString("validitaUnita"));
                    ticket.setLeaf(t.optBoolean("isLeaf"));
                    ticket.setOrdinamento(t.optInt("ordinamento"));
                    ticket.setNote(t.optString("note"));
                    ArrayList<String> gruppi = new ArrayList<>();
                    JSONArray gruppiJson = t.optJSONArray("gruppi");
                    for (int k = 0; gruppiJson != null && k < gruppiJson.length(); k++) {
                        gruppi.add(gruppiJson.getString(k));
                    }
                    ticket.setGruppi(gruppi);
                    tickets.add(ticket);
                }
                municipal.setTickets(tickets);
                result.add(municipal);
            }
        } catch (IOException | JSONException e) {
            ErrorManager.exception(e);
            result.clear();
        }
        return result;
    }
}
