/*
 * Sends one request DataSet to the configured server and hands the parsed reply back on the thread
 * that built the object. send, called on a thread that can show a dialog, shows a blocking
 * progress dialog, resolves the host from config, serializes the request to XML and starts a
 * worker thread that runs run. run does the blocking socket exchange, stores the reply or an error
 * text in fields, and posts a message to mHandler. handleMessage then either passes the reply to
 * the callback or toasts the error, and dismisses the dialog in both cases. Each send overwrites
 * these fields, so overlapping sends on one instance share them.
 */
package oms2015.lib.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import app.oms2015.R;
import app.tables.helper.ConfigHelper;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import oms2015.lib.Data.DataSet;
import oms2015.lib.Data.DataSet.DataTable;
import oms2015.lib.Data.DataSetXmlFormatException;

public class DataTransfer implements Runnable, Handler.Callback{
    
    private Context context;
    private String requestString;
    /**
     * Error text that run writes before it posts msg_SocketError; handleMessage reads it only for
     * that message.
     */
    private String SocketErrorMsg;
    /**
     * Reply parsed by run; handleMessage passes it to the callback only after
     * msg_SocketTransfered.
     */
    private DataSet responseDataset;
    
    private ProgressDialog pd;
    private Handler mHandler;
    /**
     * Resolved in send on the calling thread, so an unknown host is reported before any thread
     * starts; run reads it later.
     */
    private InetAddress IP;
    
    DataTransferCallback dataTransferCallback;
    
    public DataTransfer(Context _context,DataTransferCallback dataTransferCallback){
        context = _context;
        // Handler(Callback) binds to the Looper of the constructing thread, so handleMessage, the
        // callback and the toasts run there; that thread must have a Looper.
        mHandler = new Handler(this);
        this.dataTransferCallback = dataTransferCallback;

        // permitAll lifts StrictMode checks for the whole current thread, not only for this
        // object, so network or disk work on it is not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }
    public void send(DataSet rq){
        pd = new ProgressDialog(context);
        pd.setMessage(Html.fromHtml("<b>Мэдээлэл дамжуулж байна</b><br />Түр хүлээнэ үү ..."));
        pd.setCancelable(false);
        pd.show();
        
        ConfigHelper conf = new ConfigHelper(context, ConfigHelper.keyIp);
        
        try {
            IP = InetAddress.getByName(conf.getValue());
        } catch (UnknownHostException e) {
            Toast.makeText(context, "IP хаяг буруу байна", Toast.LENGTH_SHORT).show();
            pd.dismiss();
            return;
        }
        requestString = rq.toXml();
        
        Log.v("MB",requestString);
        // The socket exchange runs off the calling thread; send returns at once and the result
        // arrives later through handleMessage.
        Thread th = new Thread(this);
        th.start();
    }
    
    public void run() {
        // The port is fixed; only the host comes from config entry keyIp.
        tcpClient cl = new tcpClient(IP, ConfigHelper.ServerPort);
    
        try {
            String responseString = cl.send(requestString);
            responseDataset = new DataSet();
        
            responseDataset.readXml(responseString);
            // A reply with no tables takes the success branch, so the callback can receive an
            // empty DataSet; only a reply that contains an Error table counts as an error.
            if(responseDataset.tableCount() > 0 && responseDataset.hasTable("Error")){ //Хариуны алдаа
                    
                DataTable error = responseDataset.getTable("Error");
                SocketErrorMsg = "todorhoigui aldaa";
                if(error.RowsCount() > 0) {
                    // Only the first Error row is read; for example, Code "11" gives 11, which
                    // getMsg maps to the NotLogin text.
                    int code = Integer.valueOf(error.Rows().get(0).getValue("Code"));
                    Log.v("MB","code= "+code);
                    // Codes that ErrorCode does not list keep the text above.
                    String message = ErrorCode.getMsg(code);
                    if (message != null) SocketErrorMsg = message;
                }
                // The fields are set before the message is posted, so handleMessage sees their
                // final values.
                mHandler.sendEmptyMessage(R.integer.msg_SocketError);
            }else{ // Алдаагүй
                Log.v("MB", " no error 1");
                mHandler.sendEmptyMessage(R.integer.msg_SocketTransfered);
            }
                
        } catch (SocketTimeoutException e) {
            SocketErrorMsg = "Хүлээлтийн хугацаа дууслаа.";
            mHandler.sendEmptyMessage(R.integer.msg_SocketError);
                
        } catch (DataSetXmlFormatException e) {
            e.printStackTrace();
            SocketErrorMsg = "Мэдээллийг хөрвүүлхэд алдаа гарлаа. 33";
            mHandler.sendEmptyMessage(R.integer.msg_SocketError);
        } catch (SocketException e) {
            // The socket exception's own message becomes the toast text.
            SocketErrorMsg =e.getMessage();
            mHandler.sendEmptyMessage(R.integer.msg_SocketError);
        }
    }
    
    /**
     * Maps server error codes to user messages; getMsg returns null for any code not listed, such
     * as 3.
     */
    private static class ErrorCode {
        final static int XmlStringError = 2;
        final static int NotLogin = 11;
        final static int UndefinedError = 5;
        final static int NotStaffID =21;
        static String getMsg(int code){
            String message = null;
            switch(code){
                case XmlStringError:
                    message = "Илгээсэн Мэдээллийг хөрвүүлэхэд Server-т алдаа гарлаа.";
                    break;
                case UndefinedError:
                    message = "Server тодорхойлогдоогүй алдаа гарлаа.";
                    break;
                case NotLogin:
                    message = "Нэр болон нууц үгээ шалга.";
                    break;
                case NotStaffID:
                    message = "Илгээсэн ажилтан Server-т алга байна.";
                    break;
            }
            return message;
        }
    }

    /**
     * Runs on mHandler's thread. On success the callback gets responseDataset before the dialog
     * closes. On error only a toast is shown and the callback is not called. Returning false lets
     * the Handler's own handleMessage run, which does nothing for a plain Handler.
     */
    public boolean handleMessage(Message msg) {
        if(msg.what == R.integer.msg_SocketTransfered){
            Log.v("MB", " no error 2");
            dataTransferCallback.transferFinished(responseDataset);
            pd.dismiss();
        }else if(msg.what == R.integer.msg_SocketError){
            Toast.makeText(context, SocketErrorMsg, Toast.LENGTH_LONG).show();
            pd.dismiss();
        }
        return false;
    }
}
