/*
 * Form for creating or editing the header of a stock document (number, date-time and comments),
 * where the integer mode picks receipt, issue or stock opname tables. The root view and a Document
 * are built once in onCreateView and reused. Focusing the date field opens a date/time picker
 * dialog, and a Handler enables or disables that field in the order focus events arrive. Saving an
 * existing document either updates its header and detail rows or, when the typed number already
 * exists, asks through the dialog callback whether to move its detail rows under that number.
 * Saving a new document passes it as JSON to DocumentDetailFragment.
 */
package app.backup;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import app.device.DeviceUtils;
import app.data.DatabaseHelper;
import app.model.Document;
import app.util.AppUtils;
import net.sdpmobile.inventorymanagement.R;

public class AddDocumentFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, DialogInterface.OnDismissListener, DialogInterface.OnClickListener, Handler.Callback {

    /**
     * Root view inflated once and reused when the fragment returns from the back stack, so field
     * contents survive view recreation.
     */
    private View mView;
    /**
     * Values being edited; recordId holds the number the document is stored under and is the key
     * in every WHERE clause, while documentNo holds the number typed in the form.
     */
    private Document document;
    /**
     * Picker dialog rebuilt each time the date field gains focus; btnSet reads its pickers back
     * from it.
     */
    private AppCompatDialog dateTimeDialog;
    /**
     * Created in onCreateView with this fragment as callback, so enable/disable requests run
     * through handleMessage in the order they were sent.
     */
    private Handler handler;
    /**
     * 1 selects receipt tables and IN_ numbers, 2 issue tables and OUT_, 3 stock opname tables and
     * REV_; any other value, including the default 0 when no mode argument is given, uses receipt
     * tables with a REV_ number.
     */
    private int mode;

    /**
     * Runs for every close of the picker, whether through btnSet or by cancelling.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // move focus away and re-enable the date field once the picker is closed
        mView.findViewById(R.id.txtComments).requestFocus();
        // If the date field still holds focus, moving focus first makes it report focus loss,
        // which queues a disable message; this enable message is queued after that one, so the
        // field ends up enabled and a later tap can focus it and reopen the picker.
        Message message = new Message();
        message.obj = mView.findViewById(R.id.txtDocumentDate);
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Answer to the duplicate-number prompt; both buttons arrive here and only the positive one
     * changes data.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            DeviceUtils.hideKeyboard(getMainActivity(), (EditText) mView.findViewById(R.id.txtComments));
            getActivity().getSupportFragmentManager().popBackStack();
            // Chooses the detail table by mode, e.g. mode 2 gives issue_detail.
            String tbl_name = "receipt_detail";
            if (mode == 2) tbl_name = "issue_detail";
            else if (mode == 3) tbl_name = "stock_opname_detail";

            ContentValues values = new ContentValues();
            values.put("document_no", document.documentNo);
            // Moves every detail row of the edited document under the number that already exists,
            // so both documents' lines end up under one header.
            DatabaseHelper.getInstance(getActivity()).getDatabase().update(tbl_name, values, "document_no=?", new String[]{document.recordId});

            tbl_name = "receipt";
            if (mode == 2) tbl_name = "issue";
            else if (mode == 3) tbl_name = "stock_opname";
            // Removes the edited document's header, keyed by its stored number; the existing
            // header with the typed number is left as it was, so the edited date and comments are
            // not written in this branch.
            DatabaseHelper.getInstance(getActivity()).getDatabase().delete(tbl_name, "document_no=?", new String[]{document.recordId});
        }
    }

    /**
     * Restores the drawer and menu that onStart hides; the pair keeps navigation away while the
     * form is started.
     */
    @Override
    public void onStop() {
        super.onStop();
        getMainActivity().setDrawerEnabled(true);
        getMainActivity().setMenuVisible(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        getMainActivity().setDrawerEnabled(false);
        getMainActivity().setMenuVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSet:
                DatePicker datePicker = dateTimeDialog.findViewById(R.id.date_picker);
                TimePicker timePicker = dateTimeDialog.findViewById(R.id.time_picker);

                // Starts from the current time and overwrites the date and time fields; DatePicker
                // months are zero-based like Calendar.MONTH, so no offset is needed.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                cal.set(Calendar.MONTH, datePicker.getMonth());
                cal.set(Calendar.YEAR, datePicker.getYear());
                cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                // Seconds are zeroed because the picker offers only hours and minutes.
                cal.set(Calendar.SECOND, 0);

                EditText tv = mView.findViewById(R.id.txtDocumentDate);
                tv.setText(AppUtils.formatDateTime(cal.getTime()));
                // Only the in-memory Document changes here; the database is written on save.
                document.documentDate = cal.getTime();
                dateTimeDialog.dismiss();
                break;
            case R.id.btnSave:
                EditText txtDocumentNo = mView.findViewById(R.id.txtDocumentNo);
                EditText txtComments = mView.findViewById(R.id.txtComments);

                // An empty number stops the save and shows the error on the field.
                if (txtDocumentNo.length() == 0) {
                    txtDocumentNo.setError(getString(R.string.please_enter_document_no));
                    break;
                } else {
                    document.documentNo = txtDocumentNo.getText().toString();
                    document.comments = txtComments.getText().toString();

                    String tbl_name = "receipt";
                    if (mode == 2) tbl_name = "issue";
                    else if (mode == 3) tbl_name = "stock_opname";

                    // A non-empty recordId means the form was opened on a stored document, so this
                    // is an edit; otherwise it is a new document.
                    if (document.recordId != null && document.recordId.length() > 0) {
                        //check duplicate document no
                        Cursor cursor = null;
                        try {
                            SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getDatabase();
                            // Case-insensitive lookup, so IN_a and in_a count as the same number.
                            cursor = db.rawQuery("select document_no from " + tbl_name + " where document_no=? collate nocase", new String[]{document.documentNo});
                            // A hit only counts as a clash when the typed number differs from the
                            // stored one; e.g. recordId IN_5 re-saved as in_5 matches itself and
                            // goes to the plain update.
                            if (cursor.getCount() > 0 && !document.documentNo.equalsIgnoreCase(document.recordId)) {
                                AlertDialog alertDialog = AppUtils.buildAlertDialog(getActivity(), getString(R.string.document_number).replace(":", "") + " " + document.documentNo + " " + getString(R.string.duplicate_document_number_confirmation));
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), this);
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), this);
                                alertDialog.show();
                            } else {
                                DeviceUtils.hideKeyboard(getMainActivity(), txtComments);
                                // The form leaves the back stack before the writes, and exceptions
                                // from them end in the empty catch below, so the screen closes
                                // either way.
                                getActivity().getSupportFragmentManager().popBackStack();
                                ContentValues values = new ContentValues();
                                values.put("document_no", document.documentNo);
                                values.put("document_date", document.documentDate.getTime());
                                values.put("comments", document.comments);

                                // Keyed by the old number so renaming works: the row found by
                                // recordId receives the new number, the date as epoch milliseconds
                                // and the comments.
                                DatabaseHelper.getInstance(getActivity()).getDatabase().update(tbl_name, values, "document_no=?", new String[]{document.recordId});

                                String tbl_name2 = "receipt_detail";
                                if (mode == 2) tbl_name2 = "issue_detail";
                                else if (mode == 3) tbl_name2 = "stock_opname_detail";

                                ContentValues values2 = new ContentValues();
                                values2.put("document_no", document.documentNo);
                                // Detail rows follow the header to the new number so they stay
                                // linked through document_no.
                                DatabaseHelper.getInstance(getActivity()).getDatabase().update(tbl_name2, values2, "document_no=?", new String[]{document.recordId});
                            }
                        } catch (Exception e) {

                        } finally {
                            // Close is wrapped because cursor is still null if getDatabase or
                            // rawQuery threw.
                            try {
                                cursor.close();
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // New document: nothing is inserted here; the form closes and the detail
                        // screen takes over with the values held in memory.
                        getActivity().getSupportFragmentManager().popBackStack();
                        Cursor cursor = null;
                        try {
                            SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getDatabase();
                            cursor = db.rawQuery("select document_no from " + tbl_name + " where document_no=? collate nocase", new String[]{document.documentNo});
                            // If the typed number already exists, recordId takes the stored
                            // spelling, e.g. typing in_7 when IN_7 exists gives recordId IN_7, so
                            // the detail screen keys on the existing row.
                            if (cursor.moveToNext()) {
                                document.recordId = cursor.getString(cursor.getColumnIndex("document_no"));
                            }
                        } catch (Exception e) {

                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                            }
                        }
                        DeviceUtils.hideKeyboard(getMainActivity(), txtComments);
                        Bundle args = new Bundle();
                        // The document travels as JSON together with the mode, the same two
                        // arguments this fragment reads in onCreateView.
                        args.putString("document", document.toJson());
                        args.putInt("mode", mode);
                        DocumentDetailFragment fragment = new DocumentDetailFragment();
                        fragment.setArguments(args);
                        AppUtils.showFragment(getActivity(), fragment, "Add Receipt");
                        getMainActivity().setDisplayHomeAsUp(true);
                    }
                }
                break;
        }
    }

    /**
     * Gaining focus enables the date field and opens the picker; losing focus disables it until
     * onDismiss re-enables it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The state change is posted rather than applied here, so it runs on the handler after
        // this callback returns.
        Message handlerMsg = new Message();
        handlerMsg.obj = v;
        handlerMsg.what = hasFocus ? 1 : 0;
        handler.sendMessage(handlerMsg);

        if (hasFocus) {
            // A fresh dialog for each focus gain, seeded from document.documentDate so it opens on
            // the current value.
            dateTimeDialog = new AppCompatDialog(getActivity());
            dateTimeDialog.setContentView(R.layout.datetime);
            dateTimeDialog.setOnDismissListener(this);

            Calendar cal = Calendar.getInstance();
            cal.setTime(document.documentDate);
            DatePicker datePicker = dateTimeDialog.findViewById(R.id.date_picker);
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
            TimePicker timePicker = dateTimeDialog.findViewById(R.id.time_picker);
            // The 24-hour view matches HOUR_OF_DAY, so e.g. 18 shows as 18 rather than 6 PM.
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
            // Only btnSet applies a choice; closing the dialog any other way leaves
            // document.documentDate unchanged.
            dateTimeDialog.findViewById(R.id.btnSet).setOnClickListener(this);
            dateTimeDialog.show();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // what == 1 enables the view carried in obj, anything else disables it
        switch (message.what) {
            case 1:
                View view = (View) message.obj;
                view.setEnabled(true);
                break;
            default:
                view = (View) message.obj;
                view.setEnabled(false);
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * Builds the form only on the first call; later calls return the same view after detaching it
     * from its old parent, since a view can have only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.add_receipt, null);
            mView.findViewById(R.id.txtDocumentDate).setOnFocusChangeListener(this);
            mView.findViewById(R.id.btnSave).setOnClickListener(this);
            document = new Document();
            handler = new Handler(AddDocumentFragment.this);

            // mode is read before the document so the new-document branch below can pick the
            // number prefix.
            if (getArguments() != null && this.getArguments().containsKey("mode")) {
                this.mode = getArguments().getInt("mode");
            }

            // With a document argument the form is an edit: the fields are filled from the JSON
            // and the save button is relabelled.
            if (getArguments() != null && this.getArguments().containsKey("document")) {
                document.fromJson(getArguments().getString("document"));
                EditText txtDocumentNo = mView.findViewById(R.id.txtDocumentNo);
                txtDocumentNo.setText(document.documentNo);
                EditText txtDocumentDate = mView.findViewById(R.id.txtDocumentDate);
                txtDocumentDate.setText(AppUtils.formatDateTime(document.documentDate));
                EditText txtComments = mView.findViewById(R.id.txtComments);
                txtComments.setText(document.comments);
                Button btnSave = mView.findViewById(R.id.btnSave);
                btnSave.setText(R.string.save);
            } else {
                // New document: the date defaults to now and the number is a prefix plus
                // AppUtils.timestampNow(), which the user can still change before saving.
                document.documentDate = new Date();
                if (mode == 1) {
                    EditText txtDocumentNo = mView.findViewById(R.id.txtDocumentNo);
                    txtDocumentNo.setText("IN_" + AppUtils.timestampNow());
                } else if (mode == 2) {
                    EditText txtDocumentNo = mView.findViewById(R.id.txtDocumentNo);
                    txtDocumentNo.setText("OUT_" + AppUtils.timestampNow());
                } else {
                    EditText txtDocumentNo = mView.findViewById(R.id.txtDocumentNo);
                    txtDocumentNo.setText("REV_" + AppUtils.timestampNow());
                }
                EditText txtDocumentDate = mView.findViewById(R.id.txtDocumentDate);
                txtDocumentDate.setText(AppUtils.formatDateTime(new Date()));
            }
        } else {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        }
        return mView;
    }
}
