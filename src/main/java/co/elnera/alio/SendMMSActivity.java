/*
 * Builds a multimedia message from the public fields (sender and recipient numbers, title, text
 * and an optional image), encodes it to bytes and posts it to the first MMS access point that
 * APNHelper returns for the user's carrier. A caller sets those fields and then calls checkbitmap.
 * That method turns userNet into netWorkCheck before calling sendMMSUsingNokiaAPI, and SetMessage
 * and AddContents read that code to choose the subject and the text encoding, so this order
 * matters. The result is left in success: 1 when the server answers 200, and 2 on another response
 * or on an exception inside the send try block.
 */
package co.elnera.alio;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import co.elnera.nokia.MMContent;
import co.elnera.nokia.MMEncoder;
import co.elnera.nokia.MMMessage;
import co.elnera.nokia.MMResponse;
import co.elnera.nokia.MMSender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

public class SendMMSActivity {

    private final static String TAG = "SendMMSActivity";
    private boolean mListening = true;
    private boolean mSending = true;
    private ConnectivityManager mConnMgr;
    private PowerManager.WakeLock mWakeLock;

    String imageurl;

    public String userNet;  // 사용자 통신사 (SK,KT,LG)
    public int imagecheck;  // 첨부된 이미지가 있는지 체크
    public String sendMms;  // html전송을 위해 string형태로 변환된 내용
    public int success;
    public String extension;    //이미지 확장자

    public Bitmap b = null;
    public String phNumber; //받는사람 번호
    public String myphone; //자신의 번호
    public String mmstitle; //메세지 제목
    public int netWorkCheck=0;


    /**
     * Maps the carrier name to the code read later: "SK" gives 1, "KT" gives 2 and "LG" gives 3.
     * Any other name leaves netWorkCheck at its previous value, which is 0 on a fresh object.
     * userNet must be set before this is called.
     */
    public void checkbitmap() throws UnsupportedEncodingException {

        if(userNet.equals("SK")){
            netWorkCheck=1;
        }else if(userNet.equals("KT")){
            netWorkCheck=2;
        }else if(userNet.equals("LG")){
            netWorkCheck=3;
        }


        sendMMSUsingNokiaAPI();

    }

    /**
     * The finally block releases the wake lock even if stopping the "enableMMS" mobile feature
     * throws.
     */
    protected void endMmsConnectivity() {
        try {
            Log.v(TAG, "endMmsConnectivity");
            if (mConnMgr != null) {
                mConnMgr.stopUsingNetworkFeature(
                        ConnectivityManager.TYPE_MOBILE, "enableMMS");
            }
        } finally {
            releaseWakeLock();
        }
    }

    private void releaseWakeLock() {
        // Checking isHeld keeps release from being called on a lock that is not held.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Sends the MMS using the MMEncoder and MMSender classes.
     */
    public void sendMMSUsingNokiaAPI() throws UnsupportedEncodingException {
        // Create MMMEssage object
        MMMessage mm = new MMMessage();

        // Set simple message properties (such as mms subject and address of sender)
        SetMessage(mm);

        // Add multimedia content into message (text and optional image)
        AddContents(mm);

        // Create object used for encoding the message
        MMEncoder encoder = new MMEncoder();

        // Set message that needs to be encoded
        encoder.setMessage(mm);

        // Everything from encoding to reading the response is covered, so any exception here ends
        // with success = 2.
        try {
            // Encode message
            encoder.encodeMessage();
            byte[] out = encoder.getMessage();

            // Create object used for sending mms messages
            MMSender sender = new MMSender();
            APNHelper apnHelper = new APNHelper();
            // The list is filtered by the carrier code set in checkbitmap. Only its first entry is
            // used, and an empty list skips sending without touching success.
            List<APNHelper.APN> results = apnHelper.getMMSApns(netWorkCheck);

            if(results.size() >0){

                String MMSCenterUrl;
                String MMSProxy;
                int MMSPort;


                MMSCenterUrl = results.get(0).MMSCenterUrl;
                MMSProxy = results.get(0).MMSProxy;
                // The port arrives as a string; a non-numeric value throws NumberFormatException,
                // which the catch below turns into success = 2.
                MMSPort = Integer.valueOf(results.get(0).MMSPort);
                // A proxy is used only when one is present and not blank; a proxy of "  " trims to
                // length 0 and gives false.
                Boolean isProxySet = (MMSProxy != null && MMSProxy.trim().length() != 0);

                // Adjust sender parameters
                sender.setMMSCURL(MMSCenterUrl);

                // Header for Nokia MMSCs
                sender.addHeader("X-NOKIA-MMSC-Charging", "100");

                MMResponse mmResponse;

                mmResponse = sender.send(out, isProxySet, MMSProxy, MMSPort);

                sender =null;

                Log.d(TAG, "Message sent to " + MMSCenterUrl);

                // Response code 200 (OK) means the message was accepted
                if (mmResponse.getResponseCode() == 200) {
                    // After an accepted send, the MMS network feature is released and both flags
                    // are cleared.
                    success = 1;
                    Log.i(TAG,"\ubc1c\uc1a1\uc131\uacf5");
                    endMmsConnectivity();
                    mSending=false;
                    mListening=false;

                } else {
                    Log.i(TAG,"\ubc1c\uc1a1\uc2e4\ud328");
                    success = 2;
                }

            }

        } catch (Exception e) {
            success = 2;
            Log.i("test","\uc5d0\ub7ec\uc5d0\ub7ec2222222222222222222222222222222222222222222");
        }

    }

    /**
     * The header byte values are passed to MMMessage unchanged. Every message carries the same
     * fixed transaction id, and both phone numbers get "/TYPE=PLMN" appended as address type.
     */
    private void SetMessage(MMMessage mm) throws UnsupportedEncodingException {

        mm.setVersion((byte) -112);
        mm.setMessageType((byte) -128);

        mm.setTransactionId("0000000066");

        mm.setDate(new Date(System.currentTimeMillis()));
        mm.setFrom(myphone+"/TYPE=PLMN");

        mm.addToAddress(phNumber+"/TYPE=PLMN");

        mm.setDeliveryReport(false);
        mm.setReadReply(false);


        mm.setSenderVisibility((byte) -127);

        // For carrier code 1 the subject is fixed whatever mmstitle holds. Otherwise a blank,
        // empty or "null" title gets a default subject, and any other title gets a leading space,
        // so "Hi" becomes " Hi".
        if(netWorkCheck==1){
            mm.setSubject("MMSMessage ");
        }else if(mmstitle.equals(" ") || mmstitle.equals(null) || mmstitle.equals("null") || mmstitle.equals("")) {
            mm.setSubject(" MMSMessage ");
        }else{
            mm.setSubject(" "+mmstitle);
        }


        mm.setMessageClass((byte) -128);
        mm.setPriority((byte) -128);
        mm.setContentType("application/vnd.wap.multipart.mixed");
    }

    /**
     * Adds the text part with content id <0> first. An image part with id <1> is added only when
     * imagecheck equals 2.
     */
    public void AddContents(MMMessage mm) {
        //============ 텍스트 넣기
        MMContent textPart = new MMContent();
        // Starts empty so that, if EUC-KR encoding is unavailable, an empty text part is still
        // added.
        byte textBuf[] = new byte[0];


        try {
            // Codes 1 and 3 send the text unchanged. Any other code appends a space to the sendMms
            // field itself, so calling this twice appends two spaces.
            if(netWorkCheck==1 || netWorkCheck == 3){
                textBuf = sendMms.getBytes("euc-kr");
            }else{
                sendMms = sendMms+" ";
                textBuf = sendMms.getBytes("euc-kr");
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        textPart.setContent(textBuf, 0, textBuf.length);
        textPart.setContentId("<0>");
        // The content type follows the same split as the encoding: plain EUC-KR text for codes 1
        // and 3, text/html for the rest.
        if (netWorkCheck==1 || netWorkCheck == 3) {
            textPart.setType("text/plain; charset=\"euc-kr\";");
        } else {
            textPart.setType("text/html");
        }

        mm.addContent(textPart);

        //======================= 이미지
        if (imagecheck == 2) {
            // The path is external storage plus a fixed folder and file name, followed by
            // extension; for example ".png" gives ".../alidatest/alidaimage.png".
            File imageFile = new File(Environment.getExternalStorageDirectory() + "/alidatest/alidaimage"+extension);

            ByteArrayOutputStream baos = null;

            try {
                FileInputStream fis = new FileInputStream(imageFile);
                baos = new ByteArrayOutputStream();

                int readcount = 0;
                // The buffer is sized to the whole file (at least one byte, so an empty file ends at
                // once), so a normal file is read in one pass.
                byte[] buffer = new byte[Math.max((int) imageFile.length(), 1)];
                // read returns -1 at end of file. Each chunk read is copied into the byte stream.
                while ((readcount = fis.read(buffer)) != -1) {
                    baos.write(buffer, 0, readcount);
                }
                fis.close();
            } catch (Exception e) {

            }

            MMContent imagePart = new MMContent();

            byte imgBuf[] = baos.toByteArray();

            // As binary
            imagePart.setContent(imgBuf, 0, imgBuf.length);
            imagePart.setContentId("<1>");

            // Only .jpg, .gif and .png set a content type; any other extension leaves the image
            // part's type unset.
            if (extension.equals(".jpg")) {
                imagePart.setType("image/jpeg");
            } else if (extension.equals(".gif")) {
                imagePart.setType("image/gif");
            } else if (extension.equals(".png")) {
                imagePart.setType("image/png");
            }

            mm.addContent(imagePart);
        }
    }


}
