/*
 * Exercises the account and helper operations from ServerOperationsFactory, each run to completion
 * by StandIns.run, which yields a Result with an ok flag and a value. The servers start before
 * each test and stop once after all of them. One test registers a number, reads back the code
 * StandIns captured for it, and tries a wrong code and then the right one. The other writes random
 * bytes to a file, uploads it and downloads the URL the upload returned.
 */
package it.wind.windtalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.wind.windtalk.Services.Server.Events.AccountServerService;
import it.wind.windtalk.Services.Server.Events.HelperServerService;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.SendFileResponseModel;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's HTTP operations against the stand-in backend: registration and authorization with
 * the texted code, and an uploaded picture served back byte for byte.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationServerTest {

    @Before
    public void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        StandIns.stop();
    }

    @Test
    public void theTextedCodeAuthorizesAndAWrongOneIsRefused() throws Exception {
        AccountServerService accounts = ServerOperationsFactory.getAccountService();
        String msisdn = "00393471234567";
        assertTrue(StandIns.run(accounts.createRegistrationOperation(msisdn)).ok);
        String code = StandIns.textedCode(msisdn);

        // Adding one modulo 100000 and padding to five digits always gives a different five-digit
        // code: "01234" becomes "01235", and "99999" wraps to "00000".
        String wrong = String.format("%05d", (Integer.parseInt(code) + 1) % 100000);
        assertFalse(StandIns.run(accounts.createAuthorizationOperation(msisdn, wrong)).ok);

        StandIns.Result token = StandIns.run(accounts.createAuthorizationOperation(msisdn, code));
        assertTrue(token.ok);
        assertTrue(token.value instanceof String && !((String) token.value).isEmpty());
    }

    @Test
    public void anUploadedPictureDownloadsTheSameBytes() throws Exception {
        HelperServerService helper = ServerOperationsFactory.getHelperService();
        byte[] picture = new byte[3000];
        // The fixed seed makes the 3000 bytes identical on every run, so any failure repeats.
        new Random(9).nextBytes(picture);
        File file = new File(StandIns.state, "picture.jpg");
        Files.write(file.toPath(), picture);

        StandIns.Result upload = StandIns.run(helper.createSendFileOperation(file, null, "image"));
        assertTrue(upload.ok);
        String url = ((SendFileResponseModel) upload.value).getBody().getUrl();

        StandIns.Result download = StandIns.run(helper.createDownloadFileOperation(url));
        assertTrue(download.ok);
        // Compared byte for byte, so any change made to the content on upload or download shows up
        // here.
        assertArrayEquals(picture, (byte[]) download.value);
    }
}
