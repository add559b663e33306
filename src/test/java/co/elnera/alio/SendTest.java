/*
 * Checks sending the queue from the main screen: SMS through the shadowed SmsManager, MMS through
 * SendMMSActivity, and the count reported back to the server. The later tests call checkbitmap()
 * directly on a SendMMSActivity filled by mms(). There, userNet picks the MMS center and success
 * records the outcome: 1 for sent, 0 when an unknown carrier sends nothing, and 2 when the center
 * cannot be reached. The last test builds a PDU with MMEncoder and sends it through MMSender to
 * the given proxy. gateway.mms holds each received message as one to/subject/text/parts line.
 */
package co.elnera.alio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.telephony.SmsManager;

import co.elnera.nokia.MMContent;
import co.elnera.nokia.MMEncoder;
import co.elnera.nokia.MMMessage;
import co.elnera.nokia.MMSender;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Job 9: the queue goes out as SMS and MMS, and the MMS parts it rests on. */
public class SendTest extends AppTest {

    @Test
    public void sendButtonSendsTheQueueAsSmsAndMmsAndReportsIt() throws Exception {
        logIn();
        NewAlida_MainFrame main = mainScreen();
        click(main, R.id.bt_main_send);
        Activity send = next();
        // The send screen is opened with check set to 1 and finishes by itself when done.
        assertEquals(1, send.getIntent().getIntExtra("check", 0));
        waitFor(send::isFinishing);
        // All three queued messages were sent.
        assertEquals("3/3", text(send, R.id.tv_send_text2));

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("01022223333", sms.getDestinationAddress());
        assertEquals("안녕하세요, 알리오입니다.", sms.getText());
        assertEquals(2, gateway.mms.size());
        // Only the start is compared because this text is longer; the message argument prints the
        // whole line on failure.
        assertTrue(gateway.mms.get(0), gateway.mms.get(0).startsWith("to=01033334444/TYPE=PLMN|subject=MMSMessage |text=이번 주"));
        assertEquals("to=01044445555/TYPE=PLMN|subject=MMSMessage |text=사진을 보내드립니다.|parts=2", gateway.mms.get(1));
        // After the report, the server's queue is empty and its sent count is 3.
        assertTrue(post("/App/MsgSend", "userid=demo&pid=1001").contains("\"data\":[]"));
        assertTrue(post("/App/Info", "userid=demo&pid=1001").contains("\"sendCNT\":\"3\""));
    }

    private SendMMSActivity mms(String net) {
        SendMMSActivity sm = new SendMMSActivity();
        sm.userNet = net;
        sm.myphone = "010-1234-5678";
        sm.phNumber = "01022223333";
        sm.mmstitle = "안내";
        sm.sendMms = "알리오 MMS";
        return sm;
    }

    @Test
    public void carrierDecidesTheMmscAndTheTextTypeAndUnknownCarrierSendsNothing() throws Exception {
        SendMMSActivity kt = mms("KT");
        kt.checkbitmap();
        assertEquals(1, kt.success);
        // For this carrier the subject is the given title and the text gets a trailing space;
        // compare the SK line in the next test.
        assertEquals("to=01022223333/TYPE=PLMN|subject= 안내|text=알리오 MMS |parts=1", gateway.mms.get(0));

        SendMMSActivity none = mms("");
        none.checkbitmap();
        assertEquals(0, none.success);
        // Still one message, since the unknown carrier sent nothing.
        assertEquals(1, gateway.mms.size());
    }

    @Test
    public void emptyPictureFileStillGoesOut() throws Exception {
        // A zero-byte picture file under alidatest on external storage.
        File picture = new File(Environment.getExternalStorageDirectory(), "alidatest/alidaimage.jpg");
        picture.getParentFile().mkdirs();
        picture.createNewFile();
        SendMMSActivity sk = mms("SK");
        // imagecheck 2 with extension ".jpg" makes checkbitmap attach that file, giving two parts.
        sk.imagecheck = 2;
        sk.extension = ".jpg";
        // Runs on another thread bounded by ten seconds, so a hang fails the test rather than
        // blocking it.
        Executors.newSingleThreadExecutor().submit(() -> { sk.checkbitmap(); return null; }).get(10, TimeUnit.SECONDS);
        assertEquals(1, sk.success);
        assertEquals("to=01022223333/TYPE=PLMN|subject=MMSMessage |text=알리오 MMS|parts=2", gateway.mms.get(0));
    }

    @Test
    public void unreachableMmscLeavesFailure() throws Exception {
        // With the gateway stopped the send cannot connect, and success is expected to be 2.
        gateway.stop();
        SendMMSActivity lg = mms("LG");
        lg.checkbitmap();
        assertEquals(2, lg.success);
        gateway.start(Integer.parseInt(System.getProperty("http.proxyPort")));
    }

    @Test
    public void encodedPduGoesThroughTheGivenProxyAndDecodesBack() throws Exception {
        MMMessage message = new MMMessage();
        message.setVersion((byte) -112);
        message.setMessageType((byte) -128);
        message.setFrom("01012345678/TYPE=PLMN");
        message.addToAddress("01099998888/TYPE=PLMN");
        message.setSubject("제목");
        message.setContentType("application/vnd.wap.multipart.mixed");
        MMContent text = new MMContent();
        byte[] body = "본문 text".getBytes(StandardCharsets.UTF_8);
        text.setContent(body, 0, body.length);
        text.setType("text/plain; charset=\"utf-8\"");
        message.addContent(text);
        MMEncoder encoder = new MMEncoder();
        encoder.setMessage(message);
        encoder.encodeMessage();

        String port = System.getProperty("http.proxyPort");
        // With http.proxyHost cleared, only the host and port passed to send() route the request.
        System.clearProperty("http.proxyHost");
        MMSender sender = new MMSender();
        sender.setMMSCURL("http://mmsc.example/mms");
        assertEquals(200, sender.send(encoder.getMessage(), true, "127.0.0.1", Integer.parseInt(port)).getResponseCode());
        assertEquals("to=01099998888/TYPE=PLMN|subject=제목|text=본문 text|parts=1", gateway.mms.get(0));

        MMEncoder empty = new MMEncoder();
        empty.setMessage(new MMMessage());
        // Encoding a message with no fields set must throw.
        assertThrows(Exception.class, empty::encodeMessage);
    }
}
