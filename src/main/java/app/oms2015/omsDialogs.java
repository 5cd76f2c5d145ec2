/*
 * Groups the app's small dialogs. ip edits the server address and port stored in config.
 * userRegister sends the entered credentials to the server and replaces the local staff record
 * with the one the server returns. YesNo and infoDialog show a message and forward the button
 * press to an optional callback.
 */
package app.oms2015;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.tables.Staff;
import app.tables.helper.ConfigHelper;

import oms2015.lib.Data.DataSet;
import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;
import oms2015.lib.network.DataTransfer;
import oms2015.lib.network.DataTransferCallback;

public class omsDialogs {

	public static class ip extends Dialog implements android.view.View.OnClickListener{
		
        /**
         * Fills the editors with the currently stored IP and port, so that OK can tell which
         * values changed.
         */
        public ip(Context context) {
                super(context);
                this.setTitle("Сэрвэр хаяг");
                setContentView(R.layout.dlg_ip);                
                findViewById(R.id.btnOk).setOnClickListener(this);
                findViewById(R.id.btnCancel).setOnClickListener(this);
                ConfigHelper conf = new ConfigHelper(this.getContext(), ConfigHelper.keyIp);
                ((EditText)this.findViewById(R.id.txtIPEditor)).setText(conf.getValue());
                conf = new ConfigHelper(this.getContext(), ConfigHelper.ServerPort);
                ((EditText)this.findViewById(R.id.txtPortEditor)).setText(conf.getValue());
        }
        
        @Override
        public void onClick(View v) {
                if (v.getId() == R.id.btnOk){
                	String ip = ((EditText)this.findViewById(R.id.txtIPEditor)).getText().toString();
                    String ServerPort = ((EditText)this.findViewById(R.id.txtPortEditor)).getText().toString();
                	if (ip.length() > 7){
                        ConfigHelper conf = new ConfigHelper(this.getContext(), ConfigHelper.keyIp);
                       ConfigHelper conf1 = new ConfigHelper(this.getContext(), ConfigHelper.ServerPort);
                       // Only values that differ from the stored ones are written. An unchanged
                       // value counts as success, and the dialog closes only if every write
                       // succeeds.
                       boolean ok = (!ip.equals(conf.getValue()) ? conf.setValue(ip) : true);
                       ok &=  (!ServerPort.equals(conf1.getValue()) ? conf1.setValue(ServerPort) : true);                       
                       if (ok){
                              Toast.makeText(this.getContext(), "Сэрвэр хаяг шинэчлэгдлээ.", Toast.LENGTH_SHORT).show();
                              this.dismiss();
                       }
                       else
                              Toast.makeText(this.getContext(), "Сэрвэрийн хаягыг өөрчилж чадсангүй.", Toast.LENGTH_SHORT).show();
                        
                	}
                	else
                		Toast.makeText(this.getContext(), "IP Хаягыг зөв бичнэ үү.", Toast.LENGTH_SHORT).show();
                }
                else if (v.getId() == R.id.btnCancel)
                	this.dismiss();
        }
	
	}

	/**
	 * Login dialog that also acts as its own DataTransfer callback, so the server reply arrives in
	 * transferFinished.
	 */
	public static class userRegister extends Dialog implements android.view.View.OnClickListener, DataTransferCallback{
		
        public userRegister(Context context) {
                super(context);
                this.setTitle("Бүртгүүлэх");
                setContentView(R.layout.dlg_login);                
                findViewById(R.id.btnOk).setOnClickListener(this);
                findViewById(R.id.btnCancel).setOnClickListener(this);
                user = (EditText) findViewById(R.id.editUsername);
                pass = (EditText) findViewById(R.id.editPassword);
        }
        
        private EditText user, pass;
        
        @Override
        public void onClick(View v) {
        	if (v.getId() == R.id.btnOk){
        		String usernm = user.getText().toString().trim();
        		String passwd = pass.getText().toString().trim();
                // Both fields must contain at least one character after trimming.
                if (usernm.length() >= 1 && passwd.length() >= 1){
                	// The request DataSet holds a "Login" table with one Username/Password row and
                	// an empty "Routes" table.
                	DataSet.DataTable tbl = new DataSet.DataTable("Login");
                	DataSet.DataTable rtbl = new DataSet.DataTable("Routes");
                	DataSet.DataRow row = tbl.newRow();
                	row.setValue("Username", usernm);
                	row.setValue("Password", passwd);
                	tbl.addRow(row);
                	
                	DataSet ds = new DataSet();
                	ds.addTable(tbl);
                	ds.addTable(rtbl);
                	
    				new DataTransfer(this.getContext(), this).send(ds);
                }
                else{
                	Toast.makeText(this.getContext(), "Хэрэглэгчийн нэр, нууц үгээ оруулна уу...", Toast.LENGTH_SHORT).show();
        		}
        	}
        	else if (v.getId() == R.id.btnCancel){ 
            	this.dismiss();
        	}
        }
        
		@Override
		public void transferFinished(DataSet responseDataset) {
			Log.v("dataset", responseDataset.toXml());
			String staffID;
			Staff staff;
			boolean isSaved = false;
			if (responseDataset.tableCount() > 0){
				if (responseDataset.hasTable("Staff")){
					DataSet.DataTable tbl = responseDataset.getTable("Staff");
					if (tbl.RowsCount() > 0){
						staffID = tbl.Rows().get(0).getValue("ID");
						staff = new Staff();
						staff.ID = staffID;
						ContentValues cv = new ContentValues();
						cv.put("Usernm", user.getText().toString());
						cv.put("Passwd", pass.getText().toString());
						cv.put("HasRightToTrack", tbl.Rows().get(0).getValue("HasRightToTrack").toString());
						cv.put("gpsPollEnabled", tbl.Rows().get(0).getValue("gpsPollEnabled").toString());
						cv.put("GPSTrackable", tbl.Rows().get(0).getValue("GPSTrackable").toString());
						cv.put("HasRightToSeeSalesResult", tbl.Rows().get(0).getValue("HasRightToSeeSalesResult").toString());
						isSaved = false;
						Helper<Staff> sh = new Helper<Staff>(this.getContext(), staff);
						Adapter db = sh.getAdapter();
						// Deleting with a null where clause clears the whole staff table, so
						// exactly one local staff record stays after the insert.
						db.delete(staff.getTableName(), null);
						try{
							if (!isSaved){
								cv.put("ID", staffID);
								db.insert(staff.getTableName(),cv);
								isSaved = true;
							}
						}
						finally{
							db.close();
						}
						// After a successful save the dialog closes and returns early, which skips
						// the general failure toast below.
						if (isSaved){
							Toast.makeText(this.getContext(), "Бүртгэл амжилттай боллоо.", Toast.LENGTH_SHORT).show();
							this.dismiss();
							return;
						}
						else
							Toast.makeText(this.getContext(), "Шинэчлэгдсэн бүртгэлийг хадгалж чадсангүй.", Toast.LENGTH_SHORT).show();
					}
				}
				// Shown when the reply has tables but no usable Staff row. An empty reply shows
				// nothing at all.
				Toast.makeText(this.getContext(), "Бүртгэл амжилтгүй боллоо.", Toast.LENGTH_SHORT).show();
			}
		}
        
	}
	
	/**
	 * Callback pair for YesNo, one method per button.
	 */
	public interface YesNoInterface{
		public void clickYes();
		public void clickNo();
	}
	
	public static class YesNo extends Dialog implements android.view.View.OnClickListener{
		
		private YesNoInterface callBackFn;
		
		public YesNo(Context context, String infoMsg, YesNoInterface Fn) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);			
            setContentView(R.layout.dlg_yesno);
            this.callBackFn = Fn;
            ((TextView)findViewById(R.id.txtInfo)).setText(infoMsg);
            findViewById(R.id.btnOk).setOnClickListener(this);
            findViewById(R.id.btnCancel).setOnClickListener(this);
		}
		
        @Override
        public void onClick(View v) {
        	// The dialog is dismissed before the callback runs, and a null callback just closes
        	// it.
        	if (v.getId() == R.id.btnOk){
        		this.dismiss();
        		if (this.callBackFn != null)
        		this.callBackFn.clickYes();
         	}
            else if (v.getId() == R.id.btnCancel){
            	this.dismiss();
        		if (this.callBackFn != null)
        		this.callBackFn.clickNo();
            }
        }
		
	}
	
	public static class infoDialog extends Dialog implements android.view.View.OnClickListener{
		
		private View.OnClickListener callBackFn;
		
		public infoDialog(Context context, String infoMsg, View.OnClickListener Fn) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dlg_info);
            this.callBackFn = Fn;
            ((TextView)findViewById(R.id.txtInfo)).setText(infoMsg);
            findViewById(R.id.btnOk).setOnClickListener(this);
		}
		
        @Override
        public void onClick(View v) {
        	if (v.getId() == R.id.btnOk){
        		this.dismiss();
        		// The listener receives null rather than the clicked view, so callbacks must not
        		// use their View argument.
        		if (this.callBackFn != null)
        		this.callBackFn.onClick(null);
         	}
        }
		
	}

}
