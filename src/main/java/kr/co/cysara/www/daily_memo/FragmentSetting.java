/*
 * Builds the settings screen, which signs the user in with Google and Firebase, backs up and
 * restores the memo database on Google Drive, and opens purchase, feedback, store, share and
 * license screens. Sign-in flows from the sign-in button through onActivityResult into Firebase
 * auth and initializeDriveService, and checkSignIn then redraws the account views from
 * FirebaseAuth's current user. That user, held in the user field, gates upload and download, and
 * the Drive service it enables is shared by the backup methods. Uploads and downloads run on a
 * worker thread behind a modal loading dialog and report back on the UI thread.
 */
package kr.co.cysara.www.daily_memo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class FragmentSetting extends Fragment {
    MainActivity mainActivity;
    FirebaseEventLogging eventLogging;
    /**
     * Opens the local memo database; created in onCreate and replaced by dbDownload after a
     * restore, so later code must read the field rather than keep an older reference.
     */
    private DataBaseHelper dbHelper;
    /**
     * Null until initializeDriveService runs and set back to null on sign-out; if the backup
     * methods run while it is null, the call throws and their catch blocks show the failure toast.
     */
    private Drive mDriveService; // Drive API 서비스 객체
    /**
     * Local part of the signed-in email, filled by checkSignIn and passed to the purchase screen;
     * null while signed out.
     */
    String googleID;
    /**
     * Read once per view creation from the "purchased" preference and used only to choose the
     * purchase button label.
     */
    Boolean purchaseStatus;

    SharedPreferences sharedPreferences;
    /**
     * Request code that lets onActivityResult pick out the Google sign-in result from other
     * activity results, such as the purchase screen's code 1.
     */
    private static final int RC_SIGN_IN = 9001;
    private FirebaseAuth mAuth = null;
    /**
     * Firebase user captured by checkSignIn; a null value here is what blocks upload and download
     * and skips Drive setup in onResume.
     */
    private FirebaseUser user;
    private GoogleSignInClient mGoogleSignInClient;
    private SignInButton signInButton;
    TextView tv_googleID;
    ImageView btn_signout;
    Button btn_tutorial, btn_upload, btn_download, btn_purchase, btn_request, btn_error, btn_review, btn_share, btn_privacy, btn_information, btn_faq, btn_qna, btn_privacy_policy, btn_license;
    View rootView;

    boolean signStatus = false;

    public FragmentSetting() {
        // Required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onCreateView so one helper outlives view recreation.
        dbHelper = new DataBaseHelper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity; another host would make this cast throw.
        mainActivity = (MainActivity) getActivity();
        eventLogging = new FirebaseEventLogging(mainActivity.mContext);
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // All views must be bound before checkSignIn below, since it toggles their visibility.
        signInButton = rootView.findViewById(R.id.signInButton);
        tv_googleID = rootView.findViewById(R.id.tv_googleID);
        btn_signout = rootView.findViewById(R.id.btn_signout);
        btn_signout.setOnClickListener(myClick);
        btn_tutorial = rootView.findViewById(R.id.tutorial);
        btn_tutorial.setOnClickListener(myClick);
        btn_upload = rootView.findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(myClick);
        btn_download = rootView.findViewById(R.id.btn_download);
        btn_download.setOnClickListener(myClick);
        btn_purchase = rootView.findViewById(R.id.btn_purchase);
        btn_purchase.setOnClickListener(myClick);
        btn_qna = rootView.findViewById(R.id.btn_qna);
        btn_qna.setOnClickListener(myClick);
        btn_request = rootView.findViewById(R.id.btn_request);
        btn_request.setOnClickListener(myClick);
        btn_error = rootView.findViewById(R.id.btn_error);
        btn_error.setOnClickListener(myClick);
        btn_review = rootView.findViewById(R.id.btn_review);
        btn_review.setOnClickListener(myClick);
        btn_share = rootView.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(myClick);
        btn_privacy = rootView.findViewById(R.id.btn_privacy);
        btn_privacy.setOnClickListener(myClick);
        btn_license = rootView.findViewById(R.id.btn_license);
        btn_license.setOnClickListener(myClick);
        // Reads the purchase flag from the app-wide private preference file; a missing key counts
        // as not purchased.
        sharedPreferences = mainActivity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        purchaseStatus = sharedPreferences.getBoolean("purchased", false);
        if (purchaseStatus) {
            btn_purchase.setText(getString(R.string.multi_purchase_user));
        } else {
            btn_purchase.setText(getString(R.string.multi_purchase));
        }
        // 로그인 상태 확인 및 UI 업데이트
        checkSignIn();
        // Google 로그인 초기화
        configureGoogleSignIn();
        return rootView;
    }

    /**
     * One listener serves every settings button and dispatches on the clicked view's id; the
     * sign-in button gets its own listener in configureGoogleSignIn.
     */
    View.OnClickListener myClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_signout:
                    eventLogging.setLogging("setting_signout_clicked", "clicked", "X");
                    signOut();
                    break;
                case R.id.btn_upload:
                    // Checks the field set by checkSignIn, not a live Firebase query, so the state
                    // is as of the last refresh.
                    if (user == null) {
                        eventLogging.setLogging("setting_login_need_message", "clicked", "X");
                        Toast.makeText(mainActivity.mContext, getString(R.string.multi_login_need_message), Toast.LENGTH_SHORT).show();
                    } else {
                        eventLogging.setLogging("setting_upload_clicked", "clicked", "X");
                        // Alert to notify the user about replacing the existing file
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity.mContext);
                        builder.setTitle(getString(R.string.multi_upload));
                        builder.setMessage(getString(R.string.multi_upload_message));
                        // Only the Yes button starts dbUpload, which replaces the previous Drive
                        // backup; No just shows a cancel toast.
                        builder.setPositiveButton(getString(R.string.multi_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dbUpload();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.multi_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.multi_canceled), Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.show();
                    }
                    break;
                case R.id.btn_download:
                    if (user == null) {
                        eventLogging.setLogging("setting_login_need_message", "clicked", "X");
                        Toast.makeText(mainActivity.mContext, getString(R.string.multi_login_need_message), Toast.LENGTH_SHORT).show();
                    } else {
                        eventLogging.setLogging("setting_download_clicked", "clicked", "X");
                        // Alert to notify the user about replacing the existing file
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity.mContext);
                        builder.setTitle(getString(R.string.multi_download));
                        builder.setMessage(getString(R.string.multi_download_message));
                        // Yes starts dbDownload, which overwrites the local database with the
                        // Drive copy.
                        builder.setPositiveButton(getString(R.string.multi_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dbDownload();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.multi_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.multi_canceled), Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.show();
                    }
                    break;
                case R.id.btn_purchase:
                    eventLogging.setLogging("setting_purchase_clicked", "clicked", "X");
                    Intent intent = new Intent(getActivity().getApplicationContext(), BillingManagerActivity.class);
                    intent.putExtra("googleID", googleID);
                    // Request code 1 is not handled in onActivityResult beyond the superclass
                    // call, so the purchase result is not read here.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.btn_request:
                    eventLogging.setLogging("setting_request_clicked", "clicked", "X");
                    Intent intent_request = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.memoapp.example/aos_memo_request"));
                    startActivity(intent_request);
                    break;
                case R.id.btn_error:
                    eventLogging.setLogging("setting_error_clicked", "clicked", "X");
                    Intent intent_error = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.memoapp.example/aos_memo_error"));
                    startActivity(intent_error);
                    break;
                case R.id.btn_qna:
                    eventLogging.setLogging("setting_qna_clicked", "clicked", "X");
                    Intent intent_qna = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.memoapp.example/aos_memo_qna"));
                    startActivity(intent_qna);
                    break;
                case R.id.btn_review:
                    eventLogging.setLogging("setting_review_clicked", "clicked", "X");
                    // The package name builds the store link, first as a market-scheme link for a
                    // store app.
                    String package_name = getActivity().getPackageName();
                    try{
                        Intent intent_play = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+package_name));
                        startActivity(intent_play);
                    }catch (ActivityNotFoundException activityNotFoundException){
                        Intent intent_play = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+package_name));
                        startActivity(intent_play);
                    }
                    break;
                case R.id.btn_share:
                    eventLogging.setLogging("setting_share_clicked", "clicked", "X");
                    Intent intent_share = new Intent(Intent.ACTION_SEND);
                    intent_share.setType("text/plain");
                    String shareBody = "https://play.google.com/store/apps/details?id=kr.co.cysara.www.daily_memo";
                    intent_share.putExtra(Intent.EXTRA_TEXT, shareBody);
                    // A chooser lets the user pick which app receives the plain-text store link.
                    startActivity(Intent.createChooser(intent_share, "Share App"));
                    break;
                case R.id.btn_privacy:
                    eventLogging.setLogging("setting_privacy_clicked", "clicked", "X");
                    Intent intent_privacy = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.memoapp.example/aos_memo_privacy"));
                    startActivity(intent_privacy);
                    break;
                case R.id.btn_license:
                    Intent intent_license = new Intent(getContext(), LicenseActivity.class);
                    startActivity(intent_license);
                    break;
            }
        }
    };

    /**
     * Re-reads the current Firebase user and redraws the account section; called on view creation,
     * after sign-in completes and after sign-out.
     */
    private void checkSignIn(){
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        if (user != null) {
            // 로그인 상태: 계정 정보, 로그아웃 및 백업 버튼 표시, 로그인 버튼 숨김
            tv_googleID.setVisibility(View.VISIBLE);
            tv_googleID.setText(user.getEmail());
            googleID = user.getEmail();
            // For an email shaped local@domain this keeps only local, cutting at the first '@'.
            int idx = googleID.indexOf('@');
            googleID = googleID.substring(0, idx);
            btn_signout.setVisibility(View.VISIBLE);
            btn_download.setVisibility(View.VISIBLE);
            btn_upload.setVisibility(View.VISIBLE);
            signInButton.setVisibility(View.GONE);
            signStatus = true;
            // Builds the Drive service from the cached Google account, so a user still signed in
            // from a past session can back up without signing in again.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
            if (account != null) {
                initializeDriveService(account);
            }
        } else {
            // 로그아웃 상태: 계정 정보와 로그아웃 버튼 숨김, 로그인 버튼 표시
            tv_googleID.setVisibility(View.GONE);
            // The upload and download buttons are not hidden here; the user check in myClick is
            // what blocks them while signed out.
            btn_signout.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
            signStatus = false;
        }
    }
    private void configureGoogleSignIn() {
        // The ID token is needed by firebaseAuthWithGoogle, and the DRIVE_FILE scope limits Drive
        // access to files this app creates or opens.
        GoogleSignInOptions gso_signIn = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();

        // The client is kept in a field because both signIn and signOut use it, so this must run
        // before either button can be pressed.
        mGoogleSignInClient = GoogleSignIn.getClient(mainActivity.mContext, gso_signIn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventLogging.setLogging("setting_signin_clicked", "clicked", "X");
                signIn();
            }
        });
    }
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back through onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Signs out of Firebase at once, then of the Google client asynchronously; clearing the Drive
     * service and refreshing waits for the Google sign-out to finish.
     */
    private void signOut() {
        FirebaseAuth.getInstance().signOut();
        // The listener is tied to the activity, so it is dropped if the activity stops before
        // sign-out completes.
        mGoogleSignInClient.signOut().addOnCompleteListener(requireActivity(), task -> {
            mDriveService = null; // Drive Service 비활성화
            // Firebase is already signed out here, so checkSignIn takes its signed-out branch.
            checkSignIn();
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // 로그인 상태이면 Drive 서비스 다시 초기화
        if (user != null) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
            if (account != null) {
                initializeDriveService(account);
            }
        }
    }
    /**
     * Uploads the database file twice into the Daily_Memo folder: as daily_memo.db, replacing any
     * earlier one, and as a timestamped copy that is kept.
     */
    private void dbUpload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity.mContext);
        // The dialog cannot be dismissed by the user, so it stays until the worker thread
        // dismisses it on success or failure.
        builder.setCancelable(false);
        builder.setView(R.layout.loading_dialog);
        AlertDialog dialog = builder.create();
        dialog.show();

        // Network calls run off the main thread; every UI change from here goes through
        // runOnUiThread.
        new Thread(() -> {
            try {
                String databasePath = dbHelper.getDatabasePath();
                File dbFile = new File(databasePath);
                // One FileContent reads the database file and is reused for both uploads below.
                FileContent mediaContent = new FileContent("application/x-sqlite3", dbFile);

                // Retrieve or create the "Daily_Memo" folder
                FileList result = mDriveService.files().list()
                        .setQ("name='Daily_Memo' and mimeType='application/vnd.google-apps.folder'")
                        .setSpaces("drive")
                        .setFields("files(id)")
                        .execute();

                String folderId;
                // With no folder of that name, one is created; if several exist, the first
                // returned is used.
                if (result.getFiles() == null || result.getFiles().isEmpty()) {
                    com.google.api.services.drive.model.File folderMetadata = new com.google.api.services.drive.model.File();
                    folderMetadata.setName("Daily_Memo");
                    folderMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder = mDriveService.files().create(folderMetadata).execute();
                    folderId = folder.getId();
                } else {
                    folderId = result.getFiles().get(0).getId();
                }

                // Delete existing backup file in "Daily_Memo" folder
                FileList backupFiles = mDriveService.files().list()
                        .setQ("name='daily_memo.db' and parents in '" + folderId + "'")
                        .setSpaces("drive")
                        .setFields("files(id)")
                        .execute();
                // With no earlier backup in the folder, the list may be null.
                if (backupFiles.getFiles() != null) {
                    // Deletes every file named daily_memo.db in the folder, so duplicates are
                    // cleared as well.
                    for (com.google.api.services.drive.model.File file : backupFiles.getFiles()) {
                        mDriveService.files().delete(file.getId()).execute();
                    }
                }

                // Upload new daily backup file
                com.google.api.services.drive.model.File dailyFileMetadata = new com.google.api.services.drive.model.File();
                dailyFileMetadata.setName("daily_memo.db");
                dailyFileMetadata.setParents(Collections.singletonList(folderId));
                dailyFileMetadata.setMimeType("application/x-sqlite3");
                // The same metadata object is renamed and reused for the second upload, keeping
                // the folder and MIME type.
                mDriveService.files().create(dailyFileMetadata, mediaContent).execute();

                // Upload new backup with timestamp in file name
                String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                dailyFileMetadata.setName("daily_memo_" + timestamp + ".db");
                mDriveService.files().create(dailyFileMetadata, mediaContent).execute();

                // Dismisses the loading dialog and reports success on the UI thread.
                mainActivity.runOnUiThread(() -> {
                    dialog.dismiss();
                    Toast.makeText(mainActivity.mContext, getString(R.string.multi_upload_success), Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                // Any failure, including a missing Drive service, ends here after the dialog is
                // dismissed, so it never stays stuck on screen.
                mainActivity.runOnUiThread(() -> {
                    dialog.dismiss();
                    Toast.makeText(mainActivity.mContext, "File upload failed", Toast.LENGTH_SHORT).show();
                });
                e.printStackTrace();
            }
        }).start();
    }
    /**
     * Restores the local database from the first file in Drive named daily_memo.db with the SQLite
     * MIME type, then reopens the helper on the replaced file.
     */
    private void dbDownload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity.mContext);
        builder.setCancelable(false);
        builder.setView(R.layout.loading_dialog_download);
        AlertDialog dialog = builder.create();
        dialog.show();
        new Thread(() -> {
            try {
                // The query is not limited to the Daily_Memo folder; it matches any such file in
                // the user's Drive space that the app can see.
                FileList result = mDriveService.files().list()
                        .setQ("name='daily_memo.db' and mimeType='application/x-sqlite3'")
                        .setSpaces("drive")
                        .setFields("files(id, name)")
                        .execute();
                // With nothing found, the thread returns after closing the dialog and leaves the
                // local database untouched.
                if (result.getFiles() == null || result.getFiles().isEmpty()) {
                    mainActivity.runOnUiThread(() -> {
                        dialog.dismiss();
                        Toast.makeText(mainActivity.mContext, "No files found", Toast.LENGTH_SHORT).show();
                    });

                    return;
                }
                // If several files match, the first one returned by Drive is restored.
                com.google.api.services.drive.model.File file = result.getFiles().get(0);
                String fileId = file.getId();
                File targetFile = new File(dbHelper.getDatabasePath());
                // The backup is written beside the database and copied over it only once it is
                // complete, so a failed download leaves the memos as they were.
                File downloadFile = new File(targetFile.getPath() + ".download");
                try (FileOutputStream outputStream = new FileOutputStream(downloadFile)) {
                    mDriveService.files().get(fileId).executeMediaAndDownloadTo(outputStream);
                }
                // Opening the target stream truncates the current database, and the copy then
                // fills it from the finished download.
                try (FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                    Files.copy(downloadFile.toPath(), outputStream);
                }
                // The temporary file is deleted only after a successful copy; on failure it may be
                // left beside the database.
                downloadFile.delete();
                // Closing and rebuilding the helper makes later reads use the restored file rather
                // than the state of the connection from before the restore.
                dbHelper.close();
                dbHelper = new DataBaseHelper(getContext());
                dbHelper.openDataBase();
                mainActivity.runOnUiThread(() -> {
                    dialog.dismiss();
                    Toast.makeText(mainActivity.mContext, getString(R.string.multi_download_success), Toast.LENGTH_SHORT).show();
                });

            } catch (Exception e) {
                // Any failure in listing, downloading or copying lands here; the dialog is
                // dismissed and a failure toast shown.
                mainActivity.runOnUiThread(() -> {
                    dialog.dismiss();
                    Toast.makeText(mainActivity.mContext, "File download failed", Toast.LENGTH_SHORT).show();
                });

                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Logs up to ten files from the Drive service, with their names and ids, and shows a toast
     * that points to the log.
     */
    private void listFilesInDrive() {
        // Checked on the calling thread before any work starts, so a missing service gives a toast
        // and no thread.
        if (mDriveService == null) {
            Toast.makeText(mainActivity.mContext, "Google Drive not initialized", Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(() -> {
            try {
                // Page size 10 caps the result at one page of ten files; no further pages are
                // fetched.
                FileList result = mDriveService.files().list()
                        .setPageSize(10)
                        .setFields("files(id, name)")
                        .execute();

                if (result.getFiles() == null || result.getFiles().isEmpty()) {
                    mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity.mContext, "No files found", Toast.LENGTH_SHORT).show());
                } else {
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        Log.i("DriveFile", "Found file: " + file.getName() + " (" + file.getId() + ")");
                    }
                    mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity.mContext, "Files listed in log", Toast.LENGTH_SHORT).show());
                }
            } catch (Exception e) {
                mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity.mContext, "Failed to list files", Toast.LENGTH_SHORT).show());
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle Google Sign-In result
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // The ID token, present because configureGoogleSignIn requested it, becomes a
                // Firebase credential; Firebase completion is asynchronous.
                firebaseAuthWithGoogle(account.getIdToken());
                // The Drive service is built right away from the Google account, without waiting
                // for Firebase sign-in to finish.
                initializeDriveService(account);  // Drive 서비스 초기화 호출
            } catch (ApiException e) {
                // A failed or cancelled sign-in is only logged, and the screen stays in its
                // signed-out state.
                Log.w("FadeMove", "Google sign in failed", e);
            }
        }
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // A Google credential is built from the ID token alone; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(requireActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Both outcomes refresh the screen, so the views follow whatever
                        // FirebaseAuth now reports as its current user.
                        if (task.isSuccessful()) {
                            checkSignIn();
                        } else {
                            checkSignIn();
                        }
                    }
                });

    }
    /**
     * Builds a new Drive client on every call, replacing any earlier one; it is called from
     * checkSignIn, onResume and onActivityResult.
     */
    private void initializeDriveService(GoogleSignInAccount account) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                mainActivity, Collections.singleton(DriveScopes.DRIVE_FILE));
        // Binds the credential to the signed-in device account so tokens are requested for that
        // user with the DRIVE_FILE scope.
        credential.setSelectedAccount(account.getAccount());

        // Uses the plain Java HTTP transport and Gson for JSON; the application name is sent with
        // requests.
        mDriveService = new Drive.Builder(
                new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setApplicationName("Daily Memo")
                .build();
    }
}
