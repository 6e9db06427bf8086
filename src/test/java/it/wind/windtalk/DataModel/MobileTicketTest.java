/*
 * The test saves a JSON catalogue into the app's private file named by the tickets_file resource
 * and reads it through the MobileTicket instance. A second save replaces the file, and the same
 * instance is queried again. The later checks show its lists follow the file's current contents,
 * not a copy taken at the first read.
 */
package it.wind.windtalk.DataModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import it.wind.windtalk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ticket catalogue is read from the file the backend's municipalities list was saved to, and
 * read again once a newer list replaced it.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileTicketTest {

    /**
     * There are two municipalities. The first has one ticket whose regex has one capture group,
     * named in gruppi; the second has an empty tickets list. The Java text \\\\. becomes \\. in
     * the JSON and \. in the parsed regex, which is what the regex check below expects.
     */
    private static final String CATALOGUE = "[{\"nome\":\"ATM Milano\",\"ragioneSociale\":\"Azienda Trasporti Milanesi S.p.A.\","
            + "\"partitaIva\":\"12883450152\",\"localita\":\"Milano\",\"numeroTelefono\":\"48607\",\"ordinamento\":1,"
            + "\"tickets\":[{\"nome\":\"Biglietto urbano\",\"prezzo\":\"2,00\",\"costoRichiesta\":\"0,00\",\"durata\":\"90 minuti\","
            + "\"msisdn\":\"48444\",\"msg\":\"ATM\",\"regex\":\"ATM.*Biglietto n\\\\. (\\\\w+)\",\"gruppi\":[\"codice\"],"
            + "\"colore\":\"#E30613\",\"validitaValore\":\"90\",\"validitaUnita\":\"minuti\",\"isLeaf\":true,\"ordinamento\":1}]},"
            + "{\"nome\":\"AMAT Palermo\",\"localita\":\"Palermo\",\"ordinamento\":2,\"tickets\":[]}]";

    private static void save(String json) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // MODE_PRIVATE without append truncates an existing file, so each save replaces the whole
        // catalogue.
        try (FileOutputStream out = context.openFileOutput(context.getString(R.string.tickets_file), Context.MODE_PRIVATE)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void catalogueComesFromTheDownloadedFile() throws Exception {
        save(CATALOGUE);
        MobileTicket catalogue = MobileTicket.getMobileTicket();

        assertEquals(2, catalogue.getMunicipalsList().size());
        // This lookup is by the localita value, while getTicketFromMunicipalName below takes the
        // nome value, which is also what getMunicipal returns.
        List<Tickets> milano = catalogue.getTicketsFromMunicipalName("Milano");
        assertEquals(1, milano.size());
        Tickets urbano = milano.get(0);
        assertEquals("ATM Milano", urbano.getMunicipal());
        assertEquals("2,00", urbano.getPrezzo());
        assertTrue(urbano.isLeaf());
        assertEquals("codice", urbano.getGruppi().get(0));

        // SMSReceiver looks a stored ticket up by municipality name and SMS text.
        assertEquals("ATM.*Biglietto n\\. (\\w+)", catalogue.getTicketFromMunicipalName("ATM Milano", "ATM").getRegex());
        // A municipality with no tickets gives null for the lookup, not an exception.
        assertNull(catalogue.getTicketFromMunicipalName("AMAT Palermo", "ATM"));

        // The replacement holds one municipality with no ordinamento and a ticket with only nome
        // and msg. After it, the earlier locality lookup returns null.
        save("[{\"nome\":\"AMAT Palermo\",\"localita\":\"Palermo\",\"tickets\":[{\"nome\":\"Corsa semplice\",\"msg\":\"AMAT\"}]}]");
        assertEquals(1, catalogue.getMunicipalsList().size());
        assertNull(catalogue.getTicketsFromMunicipalName("Milano"));
        assertEquals("Corsa semplice", catalogue.getTicketsFromMunicipalName("Palermo").get(0).getNome());
    }
}
