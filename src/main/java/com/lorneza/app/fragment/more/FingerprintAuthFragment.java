/*
 * Shows a dialog that asks for a fingerprint and reports the outcome to a FingerprintListener set
 * by the host. onCreate generates an AES key in the Android keystore that needs user
 * authentication, initialises an AES/CBC/PKCS7 cipher with it for encryption, and wraps that
 * cipher in a CryptoObject. onViewCreated builds a FingerprintHelper over the icon and tips views;
 * onResume starts it with the CryptoObject and onPause stops it, so listening runs only while the
 * fragment is resumed. The helper calls back onAuthenticated or onError, which lead to the
 * listener's onAuthenticated, onFallback or a dialog cancel, and every cancel reaches onAuthError
 * through onCancel.
 */
package com.lorneza.app.fragment.more;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.util.FingerprintHelper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import mobi.brisatia.mobile.base.BaseDialogFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * 指纹认证对话框
 *
 */
@SuppressWarnings({"copyfieldstobundle"})
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthFragment extends BaseDialogFragment implements FingerprintHelper.Callback2 {
    // Alias under which createKey stores the key and initCipher reads it back, so both must use
    // the same name.
    final static String KEY_ALIAS = "com.lorneza.app";

    private KeyStore keyStore;
    private KeyGenerator keyGenerator;

    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintListener listener;

    //右边是否显示
    private boolean confirmMode = false;

    private ImageView iconView;
    private TextView tipsView;

    private FingerprintHelper controller;

    public FingerprintAuthFragment() {
    }

    // In confirm mode the right-hand button is shown, and fingerprint errors go to the listener's
    // fallback instead of closing the dialog.
    public static FingerprintAuthFragment newInstance(boolean confirm) {
        Bundle args = new Bundle();
        args.putBoolean("isConfirm", confirm);
        FingerprintAuthFragment fragment = new FingerprintAuthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // getArguments is used without a null check, so the fragment must be built through
        // newInstance or otherwise be given arguments.
        confirmMode = getArguments().getBoolean("isConfirm", false);
        setStyle(STYLE_NO_FRAME, R.style.Common_Alert_Dialog);
        // Each failure below is rethrown unchecked, so a device without the keystore provider or
        // the AES/CBC/PKCS7 transformation fails fragment creation outright.
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
        // The key must exist before initCipher looks it up; a key is generated under the alias on
        // every creation, and false keeps it valid when new fingerprints are enrolled on API 24
        // and above.
        createKey(KEY_ALIAS, false);
        initCipher(cipher, KEY_ALIAS);
        // The cipher reaches the helper inside this CryptoObject in onResume; because the key
        // requires user authentication, the cipher can only be used after a fingerprint match.
        cryptoObject = new FingerprintManager.CryptoObject(cipher);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_fingerprint, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // Without a FingerprintManager no helper is created, and the listener is told straight
        // away that authentication failed.
        FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
        if (fingerprintManager != null) {
            controller = new FingerprintHelper(iconView, tipsView, this, fingerprintManager);
        } else {
            if (listener != null) {
                listener.onAuthError();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog is read here, after the dialog has been created; taps outside are ignored, so
        // only the buttons, back or a callback close the prompt.
        getDialog().setCanceledOnTouchOutside(false);
    }

    // Every cancel path, including the left button, back and onError, ends here and reports
    // onAuthError if a listener is set.
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onAuthError();
        }
    }

    @Override
    protected void findViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        tipsView = (TextView) view.findViewById(R.id.tv_tips);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_common_right);
        // The cancel button cancels the dialog rather than dismissing it, so onCancel runs and the
        // listener hears onAuthError.
        View cancelBtn = findViewById(R.id.dialog_common_left);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
        // The right button is made visible and given a handler only in confirm mode; otherwise it
        // keeps the layout's visibility and does nothing.
        if (confirmMode) {
            confirmBtn.setVisibility(View.VISIBLE);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFallback();
                    }
                }
            });
        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Listening starts on every resume with the same CryptoObject and stops in onPause, so the
        // two calls pair up across the lifecycle.
        controller.startListener(cryptoObject);

    }

    public void onPause() {
        super.onPause();
        controller.stopListening();
    }

    @Override
    public void onAuthenticated() {
        Log.d("FingerprintAuth", "onTradeAuthenticated");
        if (listener != null) {
            listener.onAuthenticated();
        }
    }

    @Override
    public void onError() {
        Log.d("FingerprintAuth", "error");
        // In confirm mode with a listener, an error hands control to the caller's fallback and
        // leaves the dialog open; in every other case the dialog is cancelled, which reports
        // onAuthError through onCancel if a listener exists.
        if (confirmMode) {
            if (listener != null) {
                listener.onFallback();
            } else {
                if (getDialog() != null) {
                    getDialog().cancel();
                }
            }
        } else {
            if (getDialog() != null) {
                getDialog().cancel();
            }
        }
    }

    // Every callback checks for null, so events before this call are only logged or just close the
    // dialog.
    public void setListener(FingerprintListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化Cipher对象
     */
    private void initCipher(Cipher cipher, String keyName) {
        try {
            // The Android keystore has to be loaded with a null parameter before getKey can read
            // from it.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            // Encrypt mode lets the cipher choose its own IV, so no parameters are passed here.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            // the cipher is left uninitialized when the key has been invalidated
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * 设置密钥基本信息
     */
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {

        try {
            keyStore.load(null);
            // The key allows encryption and decryption with CBC and PKCS7 only, matching the
            // transformation requested in onCreate, and cannot be used until the user
            // authenticates.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // setInvalidatedByBiometricEnrollment exists only from API 24, so older versions keep
            // the platform default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | CertificateException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    // onAuthenticated follows a fingerprint match; onFallback follows the right button or an error
    // in confirm mode; onAuthError follows a cancel or a missing FingerprintManager.
    public interface FingerprintListener {
        void onAuthenticated();

        void onFallback();

        void onAuthError();
    }
}
