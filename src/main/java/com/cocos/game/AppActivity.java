/*
 * Connects the Cocos game's JavaScript layer to Android and to two EVM chains. JS calls the public
 * static methods, each of which works on the UI thread, a new thread or an OkHttp callback thread.
 * Each reports back by evaluating window.callByNative(code[, 'payload']) on the game thread, where
 * a negative code or -1 means failure. The running activity is kept in the static baseActivity,
 * set in onStart and cleared in onDestroy, so static methods can reach a Context. Wallet methods
 * derive keys, read balances by JSON-RPC, and build, sign and send token transfers, with
 * NONCE_LOCK serialising nonce lookups. Storage permission requests 500 and 501 resume in
 * onRequestPermissionsResult.
 */
package com.cocos.game;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cocos.game.SLK.SLKRewardAD;
import com.cocos.game.SLK.SLKTablePlagueAd;
import com.cocos.game.common_util.ApkDownloader;
import com.cocos.game.common_util.GlideEngine;
import com.cocos.game.common_util.ImageCropEngine;
import com.cocos.game.common_util.ImageFileCompressEngine;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.Ethereum;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.core.methods.response.EthCall;
import org.web3j.protocol.core.methods.response.EthGasPrice;
import org.web3j.protocol.core.methods.response.EthGetBalance;
import org.web3j.protocol.core.methods.response.EthGetTransactionCount;
import org.web3j.protocol.core.methods.response.EthGetTransactionReceipt;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.protocol.http.HttpService;
import org.web3j.utils.Convert;
import org.web3j.utils.Numeric;

/**
 * Game activity that forwards its lifecycle to SDKWrapper, creates the ad objects in onCreate and
 * publishes itself and the clipboard service through static fields in onStart. Every JS-facing
 * entry point is static and finds the activity through those fields rather than through an
 * instance reference.
 */
public class AppActivity extends CocosActivity {

    /**
     * Used only by encrypt(). The bytes from getBytes (platform default charset) must number 16,
     * 24 or 32, or cipher.init throws InvalidKeyException. createWallet swallows that exception,
     * and web3BuySpiritStone reports it as -21.
     */
    private static String aesKey = "YOUR_AES_KEY_16B";  //AES 加密密钥

    /**
     * Both ad objects are built in onCreate and read by openAd; onDestroy releases rewardAd.
     */
    private static SLKRewardAD rewardAd;
    private static SLKTablePlagueAd tbAD;
    /**
     * Written in onStart and set to null in onDestroy; static methods use it for a Context, for
     * runOnUiThread and as the permission-request host.
     */
    private static Activity baseActivity;//定义全局Activity

    /**
     * Set in onStart and cleared in onDestroy; copyContent writes to it.
     */
    private static ClipboardManager clipboard;

    /**
     * Held only while a transfer thread asks the node for the sender's pending transaction count,
     * so those lookups from concurrent transfers run one at a time. It is not held while signing
     * or sending.
     */
    private static final Object NONCE_LOCK = new Object();




    /**
     * One client shared by every HTTP call here; enqueue delivers callbacks on OkHttp worker
     * threads, not on the UI or game thread.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * saveInvitePic appends the caller's token to this base to form the image URL.
     */
    private static final String DOWNLOAD_PIC_BASE_URL = "https://www.app-backend.example/auth/generateQRCodeHandler.jpg?token=";
    /**
     * Holds the last full URL built by saveInvitePic, so the 500 branch of
     * onRequestPermissionsResult downloads the same image after the user grants storage access.
     */
    public static String downloadPicUrl = DOWNLOAD_PIC_BASE_URL;
    /**
     * Endpoint that uploadAdError posts its JSON body to.
     */
    public static String errUrl = "https://www.app-backend.example/auth/setErrorLogs";
    /**
     * Written by updateDownload before any permission request, so the 501 branch of
     * onRequestPermissionsResult downloads the same file once access is granted.
     */
    public static String updateDownloadUrl = "";//全局下载路径
    /**
     * Puts content on the clipboard as plain text on the caller's thread, then tells JS with code
     * 4. It depends on clipboard, which is only set between onStart and onDestroy.
     */
    public static void copyContent(String content){
        Log.e("==myLog==","你收到JS 消息");
//        通过ClipData描述剪切板内容，
        ClipData mClipData = ClipData.newPlainText("copy", content);
        //设置剪切内容
        clipboard.setPrimaryClip(mClipData);
        // Results always go through runOnGameThread, here and in every method below, so JS sees
        // them on the engine thread whichever thread produced them.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("window.callByNative("+4+")");
            }
        });
    }

    //根据助记词创建钱包
    public static void createWallet(String mnemonic){
        // Nothing happens and no callback is sent when there is no activity. Otherwise the whole
        // derivation runs on the UI thread. Any exception inside, including one from encrypt, is
        // caught and dropped, so in that case JS never receives code 14.
        if(baseActivity != null) {
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 根据从某处获得的助记词生成 keychain:
                    byte[] seed = MnemonicUtils.generateSeed(mnemonic, null);

                    // Use BIP32 path for generating an Ethereum address

                    int HDW_PATH_PURPOSE = Bip32ECKeyPair.HARDENED_BIT | 44;
                    int HDW_PATH_COIN_TYPE = Bip32ECKeyPair.HARDENED_BIT | 60;
                    int HDW_PATH_ACCOUNT = Bip32ECKeyPair.HARDENED_BIT;
                    int HDW_PATH_CHANGE = 0;
                    int HDW_PATH_ADDRESS_INDEX = 0;
                    // The path is m/44'/60'/0'/0/0: the first three levels are hardened by OR-ing
                    // HARDENED_BIT and the last two are not. The same mnemonic therefore always
                    // yields the same first account.
                    int[] HDW_PATH = {HDW_PATH_PURPOSE, HDW_PATH_COIN_TYPE, HDW_PATH_ACCOUNT, HDW_PATH_CHANGE, HDW_PATH_ADDRESS_INDEX};

                    // generateKeyPair turns the seed into the master key, and deriveKeyPair walks
                    // the path one index at a time from there.
                    Bip32ECKeyPair hdKeyPair = Bip32ECKeyPair.deriveKeyPair(
                            Bip32ECKeyPair.generateKeyPair(seed), HDW_PATH);

                    // The address comes from the derived key pair, so it always matches privateKey
                    // below.
                    Credentials credentials = Credentials.create(hdKeyPair);
                    String address = credentials.getAddress();
                    //创建私钥
                    String privateKey = Numeric.toHexStringNoPrefixZeroPadded(hdKeyPair.getPrivateKey(), 64);
                    // The private key above is left-padded to 64 hex digits without 0x, so a key
                    // whose top byte is zero still has the same width. The JSON carries the
                    // mnemonic, address, key and loginStr to JS.
                    JSONObject walletInfo = new JSONObject();
                    try {
                        walletInfo.put("mnemonic", mnemonic);
                        walletInfo.put("address", address);
                        walletInfo.put("privateKey", privateKey);
                        // loginStr is the address joined to a fixed suffix by ':', then passed
                        // through encrypt, which AES-encrypts it and Base64-encodes the result.
                        String plainStr = address+":"+"840813";
                        String result = encrypt(plainStr);
                        walletInfo.put("loginStr", result);
                        // Serialised on the UI thread and captured as a final local so the
                        // game-thread Runnable can read it after this frame returns.
                        final String jsonWalletInfo = walletInfo.toString();
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("window.callByNative(" + 14 + ",'" + jsonWalletInfo + "')");
                            }
                        });
                    } catch (Exception e){
                    }
                }
            });
        }
    }

    //下载邀请码保存到本地相册
    private static void downloadPicSave(String url){
        // Fetches the image asynchronously. A network failure, a non-2xx status, a missing body or
        // data that will not decode all end in callback -1. A decoded bitmap goes to
        // saveImageToGallery, which reports 9 or -1 itself.
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("window.callByNative("+-1+")");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() != null) {
                    // decodeStream returns null when the bytes are not a decodable image; the else
                    // branch turns that into -1.
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    if (bitmap != null) {

                        // Runs on the OkHttp worker thread, so the JPEG encoding and disk writes
                        // stay off the UI thread.
                        saveImageToGallery(bitmap);
                    } else {
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("window.callByNative("+-1+")");
                            }
                        });
                    }
                }
                else {
                    Log.e("==okhttp==", "上传失败, code = " + response.code());
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+-1+")");
                        }
                    });
                }
                // Closed on every onResponse path to release the connection. onFailure has no
                // response to close.
                response.close();
            }
        });
    }


    /**
     * Encrypts text with aesKey under AES/ECB/PKCS5Padding and returns Base64 without line breaks,
     * so the result fits on one line inside a JS string. Padding always adds 1 to 16 bytes: a
     * 20-byte input gives 32 cipher bytes and 44 Base64 characters. Both the text and the key are
     * turned into bytes with the platform default charset.
     */
    private static String encrypt(String text) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 使用 AES 加密数据
        SecretKeySpec keySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);

        byte[] encrypted = cipher.doFinal(text.getBytes());
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    // 转义字符串，防止其内容破坏 evalString 中的 JS 单引号字符串
    static String escapeJs(String text) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. For example, it's becomes it\'s, and a real newline becomes the two
        // characters \n. String.valueOf turns a null argument into the text null instead of
        // throwing.
        return String.valueOf(text)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    //添加生成助记词方法
    public static void generateMnemonic(String str){
        // Nothing is sent when there is no activity. Otherwise the phrase is built on the UI
        // thread and returned to JS with code 13.
        if(baseActivity != null) {
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("==mylog==","12345");
                    // 16 bytes is 128 bits of entropy. MnemonicUtils adds a 4-bit checksum, giving
                    // 132 bits, which is 12 words of 11 bits each.
                    int byteLengthForMnemonic = 16; // Standard for 12-word mnemonic
                    byte[] entropy = new byte[byteLengthForMnemonic];
                    SecureRandom secureRandom = new SecureRandom();
                    secureRandom.nextBytes(entropy);
                    final String mnemonic = MnemonicUtils.generateMnemonic(entropy);
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("==mylog==","fasong");
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+13+",'" + mnemonic + "')" );
                        }
                    });
                }
            });
        }
    }


    /**
     * Reads the wallet's token balance from the BSC contract with a balanceOf eth_call at the
     * latest block. It runs on a new thread because send() blocks. Every outcome reports code 15:
     * the scaled balance, or '0' when the call returns no data, decodes to nothing, or throws.
     */
    private static void getBNBUsdtValue(final String walletAddress){
        if(baseActivity == null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("==mylog==", "15===start"+ walletAddress);
                    // A new node client is built on every call; nothing is cached between queries.
                    Web3j web3j = Web3j.build(new HttpService("https://bsc-mainnet.nodereal.io/v1/YOUR_NODEREAL_API_KEY"));

                    Log.e("==mylog==", "15===start2加密s");
                    // USDT 合约地址
                    String usdtContractAddress = "0x55d398326f99059fF775485246999027B3197955";
                    // 创建查询余额的函数
                    Function function = new Function(
                            "balanceOf",
                            Arrays.asList(new Address(walletAddress)),
                            Collections.singletonList(TypeReference.create(Uint256.class))
                    );

                    Log.e("==mylog==", "15===start2加密");
                    String encodedFunction = FunctionEncoder.encode(function);
                    Log.e("==mylog==", "15===start2"+encodedFunction);

                    // The sender is null because a read-only call needs none. The call data is the
                    // 4-byte balanceOf selector followed by the address padded to 32 bytes.
                    EthCall response = web3j.ethCall(
                            Transaction.createEthCallTransaction(
                                    null,
                                    usdtContractAddress,
                                    encodedFunction),
                            DefaultBlockParameterName.LATEST)
                            .send();
                    Log.e("==mylog==", "15===start3");
                    // An RPC error is turned into an exception so the catch block reports '0' with
                    // the same code.
                    if (response.hasError()) {
                        throw new RuntimeException(response.getError().getMessage());
                    }


                    // '0x' means the call returned no bytes, as for an address with no contract
                    // code. It is reported as zero rather than handed to the decoder.
                    if (response.getValue() == null || response.getValue().equals("0x")) {
                        Log.e("==mylog==", "15===start1"+BigDecimal.ZERO.toString());
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("window.callByNative("+15+",'" + BigDecimal.ZERO.toString() + "')");
                            }
                        });
                        return;
                    }

                    //解析返回数据
                    List<Type> results = FunctionReturnDecoder.decode(response.getValue(), function.getOutputParameters());
                    // The decoder yields one Uint256 for this output list; an empty result is also
                    // reported as zero.
                    if (results == null || results.isEmpty()) {
                        Log.e("==mylog==", "15===start1"+BigDecimal.ZERO.toString());
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("window.callByNative("+15+",'" + BigDecimal.ZERO.toString() + "')");
                            }
                        });
                        return;

                    }

                    BigInteger balance = ((Uint256) results.get(0)).getValue();
                    // Divides by 10^18 because this contract's amounts carry 18 decimals, so a raw
                    // 2500000000000000000 becomes 2.5. Dividing by a power of ten always ends, so
                    // divide without a scale cannot throw. Very small values print in exponent
                    // form; one raw unit gives 1E-18.
                    final BigDecimal remainValue = new BigDecimal(balance).divide(new BigDecimal("1000000000000000000"));
                    Log.e("==mylog==", "15===" + remainValue.toString());
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+15+",'" + remainValue.toString() + "')");
                        }
                    });
                } catch (Exception  e) {
                    Log.e("==mylog==", "15===数据异常"+e.toString());
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+15+",'" + BigDecimal.ZERO.toString() + "')");
                        }
                    });
                }
            }
        }).start();
    }

    //获取设备id
    public static void getDeviceId(String dataStr) {
        // Uses ANDROID_ID and falls back to a random UUID when it is null. The fallback is made
        // fresh on each call, so in that case JS gets a different id every time. The id is
        // returned with code 11. The method reads baseActivity without a null check, so it needs
        // the activity to be started.
        String androidId = Settings.Secure.getString(baseActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uuid;

        if (androidId != null) {
            uuid = androidId;
        } else {
            uuid = UUID.randomUUID().toString();
        }
        Log.e("==device==", uuid);
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("window.callByNative("+11+",'" + uuid + "')");
            }
        });

    }

    /**
     * Same flow and code 15 as getBNBUsdtValue, but against the Ethereum mainnet contract, with
     * the raw value scaled by 10^6.
     */
    private static void getETUsdtValue(final String walletAddress){
        if(baseActivity == null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("==mylog==", "15===start"+ walletAddress);
                    Web3j web3j = Web3j.build(new HttpService("https://eth-pokt.nodies.app"));

                    Log.e("==mylog==", "15===start2加密s");
                    // USDT 合约地址
                    String usdtContractAddress = "0xdAC17F958D2ee523a2206206994597C13D831ec7";
                    // 创建查询余额的函数
                    Function function = new Function(
                            "balanceOf",
                            Arrays.asList(new Address(walletAddress)),
                            Collections.singletonList(TypeReference.create(Uint256.class))
                    );

                    Log.e("==mylog==", "15===start2加密");
                    String encodedFunction = FunctionEncoder.encode(function);
                    Log.e("==mylog==", "15===start2"+encodedFunction);

                    EthCall response = web3j.ethCall(
                            Transaction.createEthCallTransaction(
                                    null,
                                    usdtContractAddress,
                                    encodedFunction),
                            DefaultBlockParameterName.LATEST)
                            .send();
                    Log.e("==mylog==", "15===start3");
                    if (response.hasError()) {
                        throw new RuntimeException(response.getError().getMessage());
                    }


                    if (response.getValue() == null || response.getValue().equals("0x")) {
                        Log.e("==mylog==", "15===start1"+BigDecimal.ZERO.toString());
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("window.callByNative("+15+",'" + BigDecimal.ZERO.toString() + "')");
                            }
                        });
                        return;
                    }

                    //解析返回数据
                    List<Type> results = FunctionReturnDecoder.decode(response.getValue(), function.getOutputParameters());
                    if (results == null || results.isEmpty()) {
                        Log.e("==mylog==", "15===start1"+BigDecimal.ZERO.toString());
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("window.callByNative("+15+",'" + BigDecimal.ZERO.toString() + "')");
                            }
                        });
                        return;

                    }

                    BigInteger balance = ((Uint256) results.get(0)).getValue();
                    // This contract uses 6 decimals, so a raw 1234567 becomes 1.234567.
                    final BigDecimal remainValue = new BigDecimal(balance).divide(new BigDecimal("1000000"));
                    Log.e("==mylog==", "15===" + remainValue.toString());
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+15+",'" + remainValue.toString() + "')");
                        }
                    });
                } catch (Exception  e) {
                    Log.e("==mylog==", "15===数据异常"+e.toString());
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+15+",'" + BigDecimal.ZERO.toString() + "')");
                        }
                    });
                }
            }
        }).start();
    }

    //下载更新安装包
    public static void updateDownload(String downUrl){
        // Stores the URL first so the permission callback can reuse it. Below API 29, a missing
        // WRITE_EXTERNAL_STORAGE triggers request 501 and the method returns without downloading;
        // the download then starts from onRequestPermissionsResult.
        Log.e("==update==",downUrl +"1234567");
        updateDownloadUrl = downUrl;
        // 下载
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Log.e("==update==","申请权限1");
            // Android 10 以下，需要请求存储权限
            if (ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 请求权限
                ActivityCompat.requestPermissions(
                        baseActivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        501
                );
                Log.e("===update==","申请权限");
            } else {
                // Progress goes to JS as code 10 with a whole percent. The multiply comes before
                // the integer divide so small ratios are not floored to zero early: 512 of 2048
                // bytes gives 51200 / 2048 = 25.
                ApkDownloader.downloadWithHead(baseActivity, updateDownloadUrl, (bytesRead, totalBytes, done) -> {
                    int progress = (int) ((bytesRead * 100) / totalBytes);
                    Log.e("==update==","==进度"+progress);
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+ 10 +",'" + progress + "')");
                        }
                    });

                    // done only leads to a log line; nothing else in this callback reacts to
                    // completion.
                    if (done) {
                        Log.e("==update==","==下载完成==等待安装"+progress);
                    }
                });
            }
        }else{
            Log.e("==update==","==进度开始");
            // From API 29 on, no storage permission is requested and the download starts at once
            // with the same progress reporting.
            ApkDownloader.downloadWithHead(baseActivity, updateDownloadUrl, (bytesRead, totalBytes, done) -> {
                int progress = (int) ((bytesRead * 100) / totalBytes);
                Log.e("==update==","==进度"+progress);
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("window.callByNative("+ 10 +",'" + progress + "')");
                    }
                });

                if (done) {
                    Log.e("==update==","==下载完成==等待安装"+progress);
                }
            });


        }

    }

    //上报广告错误日志
    public static void uploadAdError(String userId, String oaid, String message) {
        // Posts {user_id, message} as JSON to errUrl and only logs the reply; JS gets no callback.
        // If userId does not parse as an int, the NumberFormatException is caught before any key
        // is put, and the body sent is just {}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Integer.parseInt(userId));
            // A non-empty oaid is appended after '=='; an empty one is replaced by a fixed marker.
            // A null oaid throws here, so the body keeps user_id but has no message.
            jsonObject.put("message", !oaid.isEmpty() ? message + "==" + oaid : message + "==没有oaid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));

        Request request = new Request.Builder()
                .url(errUrl)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e("==aderror==", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, which also releases the connection.
                Log.e("==aderror==", response.body().string());
            }
        });
    }

    //上传头像图片
    public static void uploadImage(String uploadUrl,String token, String imagePath) {
        // Uploads the file as multipart field avatar with a Bearer token. A missing file only logs
        // and returns, so JS gets no callback. A 2xx JSON reply with success true sends code 5
        // with the escaped url, and success false sends 5 with '401'. Unparsable JSON or a missing
        // key sends -1, and so does a non-2xx status. A network failure only logs.
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            Log.e("==okhttp==","文件不存在: " +  imagePath);
            return;
        }
        // The part is always labelled image/jpeg, whatever format the file holds.
        MediaType IMAGE = MediaType.parse("image/jpeg"); // 如果是 png 就换成 image/png
        RequestBody fileBody = RequestBody.create( imageFile, IMAGE);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("avatar", imageFile.getName(), fileBody)
                .build();

        Request request = new Request.Builder()
                .url(uploadUrl)
                .header("Authorization","Bearer "+token)
                .post(requestBody)
                .build();
        Log.e("==okhttp==","上传开始: ==");
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e("==okhttp==","上传失败:1 ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        Log.e("==okhttp==",jsonObject.toString());
                        boolean isSuccess = jsonObject.getBoolean("success");
                        // The url is read before success is checked, so a failure reply that has
                        // no url key throws and takes the -1 path instead of the 401 one.
                        final String picUrl = jsonObject.getString("url");
                        if(isSuccess){
                            Log.e("==okhttp==","上传成功: ");
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    // escapeJs keeps quotes or backslashes in the returned URL
                                    // from ending the JS string literal.
                                    CocosJavascriptJavaBridge.evalString("window.callByNative("+5+",'" + escapeJs(picUrl) + "')");
                                }
                            });
                        }else {
                            Log.e("==okhttp==","上传失败: ");
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString("window.callByNative("+5+",'" + 401 + "')");
                                }
                            });
                        }
                    } catch (Exception err){
                        Log.e("==okhttp==","上传失败:2 ");
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("window.callByNative("+-1+")");

                            }
                        });
                    }

                } else {
                    Log.e("==okhttp==", "上传失败, code = " + response.code());
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+-1+")");
                        }
                    });
                }
            }
        });
    }

    //获取以太坊余额
    public static void getEthValue(final String walletAddress) {
        // Returns without a callback when there is no activity. Otherwise it reads the native
        // balance at the latest block on a new thread, converts wei to ether and sends code 16.
        // Any failure sends -16 with '0'.
        if (baseActivity == null) {
            return;
        }

        new Thread(() -> {
            try {
                Log.e("==mylog==", "16===start" + walletAddress);
                Ethereum ethereum = Web3j.build(new HttpService("https://eth-pokt.nodies.app"));
                EthGetBalance response = ethereum.ethGetBalance(walletAddress, DefaultBlockParameterName.LATEST).send();
                BigInteger balance = response.getBalance();
                // getWeiFactor is 10^18, and the division is always exact, so 1500000000000000000
                // wei becomes 1.5.
                BigDecimal remainValue = new BigDecimal(balance).divide(Convert.Unit.ETHER.getWeiFactor());
                Log.e("==mylog==", "16===end==" + remainValue.toString());

                CocosHelper.runOnGameThread(() ->
                        CocosJavascriptJavaBridge.evalString("window.callByNative(16,'" + remainValue.toString() + "')")
                );
            } catch (Exception e) {
                Log.e("==mylog==", "16===发生异常" + e.toString());
                CocosHelper.runOnGameThread(() ->
                        CocosJavascriptJavaBridge.evalString("window.callByNative(-16,'" + BigDecimal.ZERO.toString() + "')")
                );
            }
        }).start();
    }

    //获取转账手续费
    public static void getTranslateHandlingFee(){
        // Estimates a transfer fee as the node's current gas price times a fixed 80000 gas limit.
        // The result is converted to ether with 18 decimal places, rounded down, and reported as
        // 17, or as -17 with '0' on any error. A 5 gwei price gives 400000 gwei, sent as
        // 0.000400000000000000.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 连接以太坊节点
                    Web3j web3j = Web3j.build(new HttpService("https://eth-pokt.nodies.app"));
                    EthGasPrice ethGasPrice = web3j.ethGasPrice().send();
                    BigInteger gasPrice = ethGasPrice.getGasPrice();
                    BigInteger gasLimit = BigInteger.valueOf(80000);
                    BigInteger fee = gasPrice.multiply(gasLimit);
                    final BigDecimal costDecimal = new BigDecimal(fee).divide(Convert.Unit.ETHER.getWeiFactor(), 18, RoundingMode.DOWN);
                    Log.e("==mylog==", "17==" + costDecimal.toString());

                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+17+",'" + costDecimal.toString() + "')");
                        }
                    });
                } catch (Exception e) {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+-17+",'" + BigDecimal.ZERO.toString() + "')");
                        }
                    });
                }
            }
        }).start();
    }

    //获取USDT数值
    public static void getUsdtValue(final String walletAddress){
        // JS asks for the balance through this entry, and it always queries the BSC contract.
        getBNBUsdtValue(walletAddress);
    }

    //弹出广告
    public static void openAd(String dataStr) {
        // When an activity is present, shows a long toast on the UI thread, reports -1 at once and
        // returns without showing any ad.
        Log.e("==js调用原生==","你收到JS 消息"+dataStr);
        if(baseActivity != null ){
            //特意在此添加提示语句
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(baseActivity, "广告功能暂未开放,请先使用至尊卡会员玩!", Toast.LENGTH_LONG).show();
                }
            });
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("window.callByNative("+-1+")");
                }
            });
            return;
        }else {//执行真实代码
            // dataStr is matched by substring and the first match wins. The number passed to
            // ShowRewardAd as its second argument follows the tag: 'x:speed' fails every earlier
            // test and passes 7. The first test looks for 'tb' with no colon, so any text
            // containing tb goes to tbAD.
            if (dataStr.contains("tb")) {
                if (tbAD != null) {
                    tbAD.ShowAd();
                }
            } else if(dataStr.contains(":rw")) {
                if (rewardAd != null) {
                    rewardAd.ShowRewardAd(dataStr, 1);
                }
            } else if(dataStr.contains(":ssi")){
                rewardAd.ShowRewardAd(dataStr, 2);
            } else if(dataStr.contains(":LT")){
                rewardAd.ShowRewardAd(dataStr, 3);
            } else if(dataStr.contains(":speed")){
                rewardAd.ShowRewardAd(dataStr, 7);
            } else if(dataStr.contains(":gif") || dataStr.contains(":luckyEgg")){
                rewardAd.ShowRewardAd(dataStr, 12);
            }
        }    
    }
    /**
     * Path used below API 29. Writes the bitmap as a JPEG at quality 100 to
     * DCIM/MyApp/<filename>.jpg under public storage, registers it with MediaStore and broadcasts
     * a scan for the file. It reports 9 on success and -1 on IOException. It needs the
     * WRITE_EXTERNAL_STORAGE grant that saveInvitePic requests first.
     */
    public static void saveBitmapToFile(Context context, Bitmap bitmap, String filename) {
        // 获取公共目录路径
        String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        String appFolderPath = rootPath + "/MyApp";
        File appDir = new File(appFolderPath);

        // 如果文件夹不存在，创建它
        if (!appDir.exists()) {
            // The mkdirs result is not checked. If the folder still does not exist, opening the
            // stream throws FileNotFoundException, which the catch reports as -1.
            appDir.mkdirs();
        }

        // 创建文件
        File fileToSave = new File(appDir, filename + ".jpg");
        try {
            // The stream is flushed and closed only on the success path; an exception from
            // compress or insertImage goes straight to the catch.
            FileOutputStream fos = new FileOutputStream(fileToSave);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // 通知系统相册有新的图片
            MediaStore.Images.Media.insertImage(context.getContentResolver(), fileToSave.getAbsolutePath(), filename, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileToSave)));
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("window.callByNative("+9+")");
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("window.callByNative("+-1+")");
                }
            });
        }
    }



    /**
     * Path used from API 29 on, where RELATIVE_PATH exists and no storage permission is needed.
     * Inserts a MediaStore row with the name, JPEG type and DCIM/MyApp folder, then writes the
     * image to the returned URI. A null URI or any exception reports -1; success reports 9.
     */
    private static void saveBitmapToGallery(Context context, Bitmap bitmap, String filename) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename + ".jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/MyApp");

            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("window.callByNative("+-1+")");
                    }
                });
                return;
            }

            // The stream is owned here and closed after compress has written the whole JPEG.
            OutputStream fos = context.getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            if (fos != null) fos.close();
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("window.callByNative("+9+")");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("window.callByNative("+-1+")");
                }
            });
        }
    }

    /**
     * The name is the current epoch milliseconds, so two saves only collide when they fall in the
     * same millisecond. The writer is chosen by SDK level to match the storage rules of each
     * range.
     */
    private static void saveImageToGallery(Bitmap bitmap) {
        String filename = "" +System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveBitmapToGallery(baseActivity, bitmap, filename);
        } else {
            saveBitmapToFile(baseActivity, bitmap, filename);
        }
    }


    /**
     * Builds the image URL from the base and the token and stores it for the permission callback.
     * Below API 29 without storage access, it asks with request 500 and returns. The download then
     * runs from onRequestPermissionsResult, or -1 is reported if access is denied.
     */
    public static void saveInvitePic(String token){
        downloadPicUrl = DOWNLOAD_PIC_BASE_URL + token;
        // 检查Android版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Android 10 以下，需要请求存储权限
            if (ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 请求权限
                ActivityCompat.requestPermissions(
                        baseActivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        500
                );
            } else {
                // 权限已获取，执行下载
                downloadPicSave(downloadPicUrl);
            }
        } else {
            // Android 10+ 不需要申请 WRITE_EXTERNAL_STORAGE，直接下载
            downloadPicSave(downloadPicUrl);
        }
    }


    /**
     * Lets JS write any string to logcat at error level under the ==mylog== tag.
     */
    public static void showLog(String str){

            Log.e("==mylog==",str);
    }



    /**
     * Opens a single-image gallery picker on the UI thread, with Glide loading, cropping and
     * compression; isDirectReturnSingle returns as soon as one image is tapped. Each result is
     * uploaded through uploadImage, which later sends code 5 or -1. Cancelling sends -1 at once.
     */
    public static void showTakeAvatarPhoto(String token){
        Log.e("==takephoto==","click");
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PictureSelector.create(baseActivity)
                        .openGallery(SelectMimeType.ofImage())
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .isDirectReturnSingle(true)
                        .setSelectorUIStyle(new PictureSelectorStyle())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setCropEngine(new ImageCropEngine(baseActivity))
                        .setCompressEngine(new ImageFileCompressEngine())
                        .isWithSelectVideoImage(false)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                for (int i = 0; i < result.size(); i++) {
                                    LocalMedia media = result.get(i);
                                    // Uploads the compressed copy made by the compress engine, not
                                    // the original file.
                                    uploadImage("https://www.app-backend.example/api/updateAvatar",token, media.getCompressPath());
                                }
                            }

                            @Override
                            public void onCancel() {
                                CocosHelper.runOnGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("window.callByNative("+-1+")");
                                    }
                                });
                            }
                        });
            }
        });
    }


    public static void wakeUpWeChatLogin(String loginToken){

    }



    //Android 原生方法开启摄像头扫码
    private static void startQRCodeScan(String loginToken){

        // Starts HighSensitivityScanActivity from the UI thread when an activity exists. This
        // method sends nothing to JS itself.
        if(baseActivity != null ){
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(baseActivity, HighSensitivityScanActivity.class);
                    baseActivity.startActivity(intent);
                }
            });
        }
    }




    //BSC 链  USDT 转账
    private static void transferBNUsdt(String dataStr) {
        // The whole BSC transfer runs on one new thread because every send() blocks. dataStr must
        // be privateKey:toAddress:amount. The order is: balance check, capped gas price, pending
        // nonce, encode transfer, sign with chain id 56, send. Success reports 18 with the
        // transaction hash; any error reports -18 with a message.
        new Thread(() -> {
            // split drops trailing empty strings, so 'k:a:' gives two parts and fails the check,
            // and 'k:a:1:x' gives four; both report -18 at once.
            String[] parts = dataStr.split(":");
            if (parts.length != 3) {
                CocosHelper.runOnGameThread(() ->
                    CocosJavascriptJavaBridge.evalString("window.callByNative(" + -18 + ",'参数格式非法')")
                );
                return;
            }

            final String privateKey = parts[0];
            final String addressTo = parts[1];

            try {
                final BigDecimal amount = new BigDecimal(parts[2]);
                // 使用 BSC 主网
                Web3j web3j = Web3j.build(new HttpService("https://bsc-mainnet.nodereal.io/v1/YOUR_NODEREAL_API_KEY"));

                // A malformed key makes Credentials.create throw, which the outer catch reports as
                // -18 with the message escaped.
                Credentials credentials = Credentials.create(privateKey);
                // The sender is derived from the key itself, so the balance and nonce lookups
                // always target the account that signs.
                String addressFrom = credentials.getAddress();

                // USDT 在 BSC 上的合约地址
                String usdtContract = "0x55d398326f99059fF775485246999027B3197955";
                
                // USDT 在 BSC 上是18位小数
                BigInteger amountInWei = amount.multiply(new BigDecimal("1000000000000000000")).toBigInteger();

                // 主动检查余额,避免gas费白费
                try {
                    // The raw amount above is truncated by toBigInteger: 1.5 becomes
                    // 1500000000000000000, and digits past the eighteenth decimal are dropped. Any
                    // exception in this check is logged and the transfer goes on. An empty reply
                    // or an empty decode also skips the check silently.
                    Function balanceFunction = new Function(
                        "balanceOf",
                        Arrays.asList(new Address(addressFrom)),
                        Collections.singletonList(TypeReference.create(Uint256.class))
                    );
                    
                    EthCall balanceResponse = web3j.ethCall(
                        Transaction.createEthCallTransaction(null, usdtContract, 
                            FunctionEncoder.encode(balanceFunction)),
                        DefaultBlockParameterName.LATEST
                    ).send();
                    
                    if (balanceResponse.getValue() != null && !balanceResponse.getValue().equals("0x")) {
                        List<Type> balanceResults = FunctionReturnDecoder.decode(
                            balanceResponse.getValue(), 
                            balanceFunction.getOutputParameters()
                        );
                        
                        if (!balanceResults.isEmpty()) {
                            BigInteger balance = ((Uint256)balanceResults.get(0)).getValue();
                            // The transfer stops only when the balance is strictly smaller; an
                            // equal balance passes. The native coin that pays for gas is not
                            // checked here.
                            if (balance.compareTo(amountInWei) < 0) {
                                CocosHelper.runOnGameThread(() ->
                                    CocosJavascriptJavaBridge.evalString(
                                        "window.callByNative(" + -18 + ",'USDT余额不足')")
                                );
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("==mylog==", "余额检查失败: " + e.getMessage());
                    // 继续执行转账流程
                }

                EthGasPrice ethGasPrice = web3j.ethGasPrice().send();
                BigInteger gasPrice = ethGasPrice.getGasPrice();
                
                // 设置最高Gas限制,防止Gas过高
                BigInteger maxGasPrice = Convert.toWei("10", Convert.Unit.GWEI).toBigInteger();
                // The price is capped at 10 gwei: a quote of 12 gwei is sent as 10 gwei, while 3
                // gwei stays 3.
                if (gasPrice.compareTo(maxGasPrice) > 0) {
                    gasPrice = maxGasPrice;
                }
                
                BigInteger gasLimit = BigInteger.valueOf(70000); // 可用实测值进一步降低

                final BigInteger nonce;
                // PENDING counts transactions still waiting in the pool, so a transfer sent before
                // the previous one is mined gets the next nonce. The lock covers only this query.
                synchronized(NONCE_LOCK) {
                    EthGetTransactionCount ethGetTransactionCount = web3j
                            .ethGetTransactionCount(addressFrom, DefaultBlockParameterName.PENDING)
                            .send();
                    nonce = ethGetTransactionCount.getTransactionCount();
                }
                
                // No output types are declared because only the encoded call data is used. It
                // holds the transfer selector, the padded recipient and the 32-byte amount.
                String functionData = FunctionEncoder.encode(new Function(
                        "transfer",
                        Arrays.asList(new Address(addressTo), new Uint256(amountInWei)),
                        Collections.emptyList()
                ));

                // 先创建 RawTransaction
                RawTransaction rawTransaction = RawTransaction.createTransaction(
                        nonce,
                        gasPrice,
                        gasLimit,
                        usdtContract,        
                        functionData
                );

                // 使用 Numeric 处理十六进制字符串
                byte[] signedMessage = TransactionEncoder.signMessage(rawTransaction, (byte) 56, credentials);
                // The signature includes chain id 56, so the same signed bytes are not valid on
                // another chain. The hex form is what eth_sendRawTransaction expects.
                String hexValue = Numeric.toHexString(signedMessage);
                
                Log.e("==mylog==", "发送交易数据: " + hexValue);

                EthSendTransaction ethSendTransaction = web3j.ethSendRawTransaction(hexValue).send();
                
                // A rejection from the node is reported as -18, with the node's message escaped so
                // it cannot end the JS string.
                if (ethSendTransaction.hasError()) {
                    String errorMessage = ethSendTransaction.getError().getMessage();
                    Log.e("==mylog==", "交易发送失败: " + errorMessage);
                    CocosHelper.runOnGameThread(() ->
                        CocosJavascriptJavaBridge.evalString("window.callByNative(" + -18 + ",'发送失败:" + escapeJs(errorMessage) + "')")
                    );
                    return;
                }

                String txHash = ethSendTransaction.getTransactionHash();
                Log.e("==mylog==", "BSC USDT转账txHash=" + txHash);

                // 等待一段时间后检查交易状态
                new Thread(() -> {
                    // The receipt is checked once, after 3 seconds, on a separate thread, and the
                    // result is only logged. If the transaction is not mined yet, the receipt is
                    // absent and nothing is logged.
                    try {
                        Thread.sleep(3000); // 等待3秒
                        EthGetTransactionReceipt receipt = web3j.ethGetTransactionReceipt(txHash).send();
                        if (receipt.getTransactionReceipt().isPresent()) {
                            String status = receipt.getTransactionReceipt().get().getStatus();
                            Log.e("==mylog==", "交易状态: " + status);
                            // 如果需要，这里可以再次通知JS端交易确认状态
                            Log.e("==mylog==", status.equals("0x1") ? "BSC USDT转账成功" : "BSC USDT转账失败");
                        }
                    } catch (Exception e) {
                        Log.e("==mylog==", "检查交易状态异常: " + e.getMessage());
                    }
                }).start();

                // Code 18 means the node accepted the transaction; JS is told without waiting for
                // the receipt check above.
                CocosHelper.runOnGameThread(() ->
                    CocosJavascriptJavaBridge.evalString("window.callByNative(" + 18 + ",'" + txHash + "')")
                );

            } catch (Exception e) {
                Log.e("==mylog==", "BSC转账异常: " + e.toString());
                e.printStackTrace();
                CocosHelper.runOnGameThread(() ->
                    CocosJavascriptJavaBridge.evalString("window.callByNative(" + -18 + ",'交易异常:" + escapeJs(e.getMessage()) + "')")
                );
            }
        }).start();
    }

    /**
     * Ethereum mainnet version of the transfer, with the same dataStr format and codes 18/-18. It
     * uses 6-decimal amounts, the node's gas price with no cap and an 80000 gas limit, and it has
     * no balance check. Signing is done without a chain id. Every exception reports the same fixed
     * -18 message.
     */
    private static void transferETUsdt(String dataStr){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] parts = dataStr.split(":");
                // Wrong part counts are reported before any network work, from the same new
                // thread.
                if (parts.length != 3) {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                              CocosJavascriptJavaBridge.evalString("window.callByNative("+ -18 +",'参数格式非法')");
                        }
                    });
                    return;
                }
                final String privateKey = parts[0];
                final String toAddress =  parts[1];
                try {
                    final BigDecimal amount =new  BigDecimal(parts[2]);
                    Ethereum ethereum = Web3j.build(new HttpService("https://eth-pokt.nodies.app"));
                    Credentials credentials = Credentials.create(privateKey);
                    final String fromAddress = credentials.getAddress();
                    String usdtContract = "0xdAC17F958D2ee523a2206206994597C13D831ec7";
                    // An amount of 2.5 becomes 2500000 raw units; digits past the sixth decimal
                    // are truncated.
                    BigInteger amountInWei = amount.multiply(new BigDecimal("1000000")).toBigInteger();

                    EthGasPrice ethGasPrice = ethereum.ethGasPrice().send();
                    final BigInteger gasPrice = ethGasPrice.getGasPrice();
                    final BigInteger gasLimit = BigInteger.valueOf(80000);

                    final BigInteger nonce ;
                    // Shares NONCE_LOCK with the BSC transfers, so nonce lookups on either chain
                    // wait for each other.
                    synchronized(NONCE_LOCK) {
                        EthGetTransactionCount ethGetTransactionCount = ethereum
                                .ethGetTransactionCount(fromAddress, DefaultBlockParameterName.PENDING)
                                .send();
                        nonce = ethGetTransactionCount.getTransactionCount();
                    }
                    String functionData = FunctionEncoder.encode(new Function(
                            "transfer",
                            Arrays.asList(new Address(toAddress), new Uint256(amountInWei)),
                            Collections.emptyList()
                    ));

                    RawTransaction rawTransaction = RawTransaction.createTransaction(
                            nonce,
                            gasPrice,
                            gasLimit,
                            usdtContract,
                            functionData
                    );

                    // This signMessage overload takes no chain id, unlike the BSC paths, which
                    // pass 56.
                    byte[] signedMessage = TransactionEncoder.signMessage(rawTransaction, credentials);
                    String hexValue = Numeric.toHexString(signedMessage);
                    EthSendTransaction ethSendTransaction = ethereum.ethSendRawTransaction(hexValue).send();
                    String txHash = ethSendTransaction.getTransactionHash();
                    Log.e("==mylog==","txHash=" + txHash);
                    //发送通知
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+18+",'" + txHash + "')");
                        }
                    });

                }catch (Exception e){

                    Log.e("==mylog==",e.toString());
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+ -18 +",'交易异常')");
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * JS entry point for user transfers; it always goes to the BSC version.
     */
    public static void transferUsdt(String dataStr){
        Log.e("==mylog==","ts==");
        transferBNUsdt(dataStr);
    }

    //服务端 BSC 链 USDT 转账
    private static void transferSeverBNUsdt(String dataStr) {
        // Same steps as transferBNUsdt: format check, balance check, capped gas price, locked
        // nonce lookup, chain-id-56 signing and send. It reports 19/-19 instead, so JS can tell
        // this flow from the code-18 one.
        new Thread(() -> {
            String[] parts = dataStr.split(":");
            if (parts.length != 3) {
                CocosHelper.runOnGameThread(() ->
                    CocosJavascriptJavaBridge.evalString("window.callByNative(" + -19 + ",'参数格式非法')")
                );
                return;
            }

            final String privateKey = parts[0];
            final String addressTo = parts[1];

            try {
                final BigDecimal amount = new BigDecimal(parts[2]);
                // 使用 BSC 主网
                Web3j web3j = Web3j.build(new HttpService("https://bsc-mainnet.nodereal.io/v1/YOUR_NODEREAL_API_KEY"));
                // The key comes from the first field of dataStr; a bad key or amount ends in -19
                // with the exception message.
                Credentials credentials = Credentials.create(privateKey);
                String addressFrom = credentials.getAddress();

                // USDT 在 BSC 上的合约地址
                String usdtContract = "0x55d398326f99059fF775485246999027B3197955";
                
                // USDT 在 BSC 上是18位小数
                BigInteger amountInWei = amount.multiply(new BigDecimal("1000000000000000000")).toBigInteger();

                // 检查 USDT 余额
                try {
                    Function balanceFunction = new Function(
                        "balanceOf",
                        Arrays.asList(new Address(addressFrom)),
                        Collections.singletonList(TypeReference.create(Uint256.class))
                    );
                    
                    EthCall balanceResponse = web3j.ethCall(
                        Transaction.createEthCallTransaction(null, usdtContract, 
                            FunctionEncoder.encode(balanceFunction)),
                        DefaultBlockParameterName.LATEST
                    ).send();
                    
                    if (balanceResponse.getValue() != null && !balanceResponse.getValue().equals("0x")) {
                        List<Type> balanceResults = FunctionReturnDecoder.decode(
                            balanceResponse.getValue(), 
                            balanceFunction.getOutputParameters()
                        );
                        
                        if (!balanceResults.isEmpty()) {
                            BigInteger balance = ((Uint256)balanceResults.get(0)).getValue();
                            // Only a strictly smaller balance stops the send. Errors in the lookup
                            // are logged and ignored, as in transferBNUsdt.
                            if (balance.compareTo(amountInWei) < 0) {
                                CocosHelper.runOnGameThread(() ->
                                    CocosJavascriptJavaBridge.evalString(
                                        "window.callByNative(" + -19 + ",'USDT余额不足')")
                                );
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("==mylog==", "余额检查失败: " + e.getMessage());
                    // 继续执行转账流程
                }

                // 获取 gas 价格
                EthGasPrice ethGasPrice = web3j.ethGasPrice().send();
                BigInteger gasPrice = ethGasPrice.getGasPrice();
                
                // 设置最高Gas限制,防止Gas过高
                BigInteger maxGasPrice = Convert.toWei("10", Convert.Unit.GWEI).toBigInteger();
                // Same 10 gwei cap as the user transfer, applied before the price is signed into
                // the transaction.
                if (gasPrice.compareTo(maxGasPrice) > 0) {
                    gasPrice = maxGasPrice;
                }
                
                BigInteger gasLimit = BigInteger.valueOf(70000); // 可用实测值进一步降低

                // 获取 nonce
                final BigInteger nonce;
                // Same lock as every other transfer, so this flow and the code-18 flows never
                // query the nonce at the same time.
                synchronized(NONCE_LOCK) {
                    EthGetTransactionCount ethGetTransactionCount = web3j
                            .ethGetTransactionCount(addressFrom, DefaultBlockParameterName.PENDING)
                            .send();
                    nonce = ethGetTransactionCount.getTransactionCount();
                }

                // 构建交易
                String functionData = FunctionEncoder.encode(new Function(
                        "transfer",
                        Arrays.asList(new Address(addressTo), new Uint256(amountInWei)),
                        Collections.emptyList()
                ));

                // 构建 RawTransaction
                RawTransaction rawTransaction = RawTransaction.createTransaction(
                        nonce,
                        gasPrice,
                        gasLimit,
                        usdtContract,
                        functionData
                );

                // 使用 BSC 的 chainId (56) 签名交易
                byte[] signedMessage = TransactionEncoder.signMessage(rawTransaction, (byte) 56, credentials);
                String hexValue = Numeric.toHexString(signedMessage);
                
                Log.e("==mylog==", "发送交易数据: " + hexValue);

                EthSendTransaction ethSendTransaction = web3j.ethSendRawTransaction(hexValue).send();
                
                // A node-side rejection reports -19 with the escaped node message and skips the
                // receipt check.
                if (ethSendTransaction.hasError()) {
                    String errorMessage = ethSendTransaction.getError().getMessage();
                    Log.e("==mylog==", "交易发送失败: " + errorMessage);
                    CocosHelper.runOnGameThread(() ->
                        CocosJavascriptJavaBridge.evalString("window.callByNative(" + -19 + ",'发送失败:" + escapeJs(errorMessage) + "')")
                    );
                    return;
                }

                String txHash = ethSendTransaction.getTransactionHash();
                Log.e("==mylog==", "BSC USDT转账txHash=" + txHash);

                // 等待一段时间后检查交易状态
                new Thread(() -> {
                    // Runs once after 3 seconds and only logs, so an unmined transaction leaves no
                    // trace here.
                    try {
                        Thread.sleep(3000);
                        EthGetTransactionReceipt receipt = web3j.ethGetTransactionReceipt(txHash).send();
                        if (receipt.getTransactionReceipt().isPresent()) {
                            String status = receipt.getTransactionReceipt().get().getStatus();
                            Log.e("==mylog==", "交易状态: " + status);
                            Log.e("==mylog==", status.equals("0x1") ? "BSC USDT转账成功" : "BSC USDT转账失败");
                        }
                    } catch (Exception e) {
                        Log.e("==mylog==", "检查交易状态异常: " + e.getMessage());
                    }
                }).start();

                // 通知结果
                CocosHelper.runOnGameThread(() ->
                    CocosJavascriptJavaBridge.evalString("window.callByNative(" + 19 + ",'" + txHash + "')")
                );

            } catch (Exception e) {
                Log.e("==mylog==", "BSC转账异常: " + e.toString());
                e.printStackTrace();
                CocosHelper.runOnGameThread(() ->
                    CocosJavascriptJavaBridge.evalString("window.callByNative(" + -19 + ",'交易异常:" + escapeJs(e.getMessage()) + "')")
                );
            }
        }).start();
    }


    /**
     * Ethereum version with codes 19/-19. It has the same 6-decimal scaling, 80000 gas limit,
     * uncapped gas price and chain-id-free signing as transferETUsdt.
     */
    private static void transferSeverETUsdt(String dataStr){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] parts = dataStr.split(":");
                if (parts.length != 3) {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                              CocosJavascriptJavaBridge.evalString("window.callByNative("+ -19 +",'参数格式非法')");
                        }
                    });
                    return;
                }
                final String privateKey = parts[0];
                final String toAddress =  parts[1];
                try {
                    final BigDecimal amount =new  BigDecimal(parts[2]);
                    Ethereum ethereum = Web3j.build(new HttpService("https://eth-pokt.nodies.app"));
                    Credentials credentials = Credentials.create(privateKey);
                    final String fromAddress = credentials.getAddress();
                    String usdtContract = "0xdAC17F958D2ee523a2206206994597C13D831ec7";
                    // 0.75 becomes 750000 raw units; finer digits are truncated.
                    BigInteger amountInWei = amount.multiply(new BigDecimal("1000000")).toBigInteger();

                    EthGasPrice ethGasPrice = ethereum.ethGasPrice().send();
                    final BigInteger gasPrice = ethGasPrice.getGasPrice();
                    final BigInteger gasLimit = BigInteger.valueOf(80000);

                    final BigInteger nonce ;
                    synchronized(NONCE_LOCK) {
                        EthGetTransactionCount ethGetTransactionCount = ethereum
                                .ethGetTransactionCount(fromAddress, DefaultBlockParameterName.PENDING)
                                .send();
                        nonce = ethGetTransactionCount.getTransactionCount();
                    }
                    String functionData = FunctionEncoder.encode(new Function(
                            "transfer",
                            Arrays.asList(new Address(toAddress), new Uint256(amountInWei)),
                            Collections.emptyList()
                    ));

                    RawTransaction rawTransaction = RawTransaction.createTransaction(
                            nonce,
                            gasPrice,
                            gasLimit,
                            usdtContract,
                            functionData
                    );

                    // Signed without a chain id, as in transferETUsdt.
                    byte[] signedMessage = TransactionEncoder.signMessage(rawTransaction, credentials);
                    String hexValue = Numeric.toHexString(signedMessage);
                    EthSendTransaction ethSendTransaction = ethereum.ethSendRawTransaction(hexValue).send();
                    String txHash = ethSendTransaction.getTransactionHash();
                    Log.e("==mylog==","txHash=" + txHash);
                    //发送通知
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+19+",'" + txHash + "')");
                        }
                    });

                }catch (Exception e){

                    Log.e("==mylog==",e.toString());
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+ -19 +",'交易异常')");
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * JS entry point for this flow; it always uses the BSC version.
     */
    public static void transferSeverUsdt(String dataStr) {
        Log.e("==mylog==","ts==");
        transferSeverBNUsdt(dataStr);
    }

    //购买灵石
    public static void web3BuySpiritStone(String dataStr){

        // Pays for the item with a BSC token transfer, then gives JS an encrypted receipt. dataStr
        // must be privateKey:toAddress:stoneAmount:tokenAmount; any other part count reports -20.
        // A low balance, a node rejection or any exception reports -21; success reports 21 with
        // the encrypted string.
        new Thread(() -> {
            String[] parts = dataStr.split(":");
            if (parts.length != 4) {
                CocosHelper.runOnGameThread(() ->
                    CocosJavascriptJavaBridge.evalString("window.callByNative(" + -20 + ",'参数格式非法')")
                );
                return;
            }

            final String privateKey = parts[0];
            final String addressTo = parts[1];

            try {
                // The on-chain amount comes from the fourth field, the token amount. The third
                // field only reaches the receipt string.
                final BigDecimal amount = new BigDecimal(parts[3]);
                // Both amounts are also parsed as float for the receipt. Float.toString always
                // shows a decimal point, so '10' becomes 10.0 and '0.5' stays 0.5.
                float amountLs = Float.parseFloat(parts[2]);
                float amountUsdt = Float.parseFloat(parts[3]);
                // 使用 BSC 主网
                Web3j web3j = Web3j.build(new HttpService("https://bsc-mainnet.nodereal.io/v1/YOUR_NODEREAL_API_KEY"));
                Credentials credentials = Credentials.create(privateKey);
                String addressFrom = credentials.getAddress();

                // USDT 在 BSC 上的合约地址
                String usdtContract = "0x55d398326f99059fF775485246999027B3197955";
                
                // USDT 在 BSC 上是18位小数
                BigInteger amountInWei = amount.multiply(new BigDecimal("1000000000000000000")).toBigInteger();

                // 检查 USDT 余额
                try {
                    Function balanceFunction = new Function(
                        "balanceOf",
                        Arrays.asList(new Address(addressFrom)),
                        Collections.singletonList(TypeReference.create(Uint256.class))
                    );
                    
                    EthCall balanceResponse = web3j.ethCall(
                        Transaction.createEthCallTransaction(null, usdtContract, 
                            FunctionEncoder.encode(balanceFunction)),
                        DefaultBlockParameterName.LATEST
                    ).send();
                    
                    if (balanceResponse.getValue() != null && !balanceResponse.getValue().equals("0x")) {
                        List<Type> balanceResults = FunctionReturnDecoder.decode(
                            balanceResponse.getValue(), 
                            balanceFunction.getOutputParameters()
                        );
                        
                        if (!balanceResults.isEmpty()) {
                            BigInteger balance = ((Uint256)balanceResults.get(0)).getValue();
                            // A low balance is reported as -21 rather than -20, so -20 only ever
                            // means a malformed dataStr.
                            if (balance.compareTo(amountInWei) < 0) {
                                Log.e("==mylog==", "余额不足: ");
                                CocosHelper.runOnGameThread(() ->
                                    CocosJavascriptJavaBridge.evalString(
                                        "window.callByNative(" + -21 + ",'USDT余额不足')")
                                );
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("==mylog==", "余额检查失败: " + e.getMessage());
                    // 继续执行转账流程
                }

                // 获取 gas 价格
                EthGasPrice ethGasPrice = web3j.ethGasPrice().send();
                BigInteger gasPrice = ethGasPrice.getGasPrice();
                
                // 设置最高Gas限制,防止Gas过高
                BigInteger maxGasPrice = Convert.toWei("10", Convert.Unit.GWEI).toBigInteger();
                // Capped at 10 gwei, the same as the transfer flows.
                if (gasPrice.compareTo(maxGasPrice) > 0) {
                    gasPrice = maxGasPrice;
                }
                
                BigInteger gasLimit = BigInteger.valueOf(70000); // 可用实测值进一步降低

                // 获取 nonce
                final BigInteger nonce;
                // Shares NONCE_LOCK with the transfer flows, so a purchase and a transfer from the
                // same key query the nonce one after the other.
                synchronized(NONCE_LOCK) {
                    EthGetTransactionCount ethGetTransactionCount = web3j
                            .ethGetTransactionCount(addressFrom, DefaultBlockParameterName.PENDING)
                            .send();
                    nonce = ethGetTransactionCount.getTransactionCount();
                }

                // 构建交易
                String functionData = FunctionEncoder.encode(new Function(
                        "transfer",
                        Arrays.asList(new Address(addressTo), new Uint256(amountInWei)),
                        Collections.emptyList()
                ));

                // 构建 RawTransaction
                RawTransaction rawTransaction = RawTransaction.createTransaction(
                        nonce,
                        gasPrice,
                        gasLimit,
                        usdtContract,
                        functionData
                );

                // 使用 BSC 的 chainId (56) 签名交易
                byte[] signedMessage = TransactionEncoder.signMessage(rawTransaction, (byte) 56, credentials);
                String hexValue = Numeric.toHexString(signedMessage);
                
                Log.e("==mylog==", "发送交易数据: " + hexValue);

                EthSendTransaction ethSendTransaction = web3j.ethSendRawTransaction(hexValue).send();
                
                // A rejected send reports -21 with the escaped node message, before any receipt is
                // built.
                if (ethSendTransaction.hasError()) {
                    String errorMessage = ethSendTransaction.getError().getMessage();
                    Log.e("==mylog==", "交易发送失败: " + errorMessage);
                    CocosHelper.runOnGameThread(() ->
                        CocosJavascriptJavaBridge.evalString("window.callByNative(" + -21 + ",'发送失败:" + escapeJs(errorMessage) + "')")
                    );
                    return;
                }

                String txHash = ethSendTransaction.getTransactionHash();
                Log.e("==mylog==", "BSC USDT转账txHash=" + txHash);

                // 拼接交易结果与时间戳并加密
                String combined = txHash + ":" + amountLs + ":" + amountUsdt + ":" + "840813" + ":" + (System.currentTimeMillis() / 1000);
                // The plaintext, built above, is txHash:stones:tokens:<fixed value>:unix seconds,
                // for example 0xab…:10.0:2.5:<fixed value>:<seconds>. If encryption throws, the
                // catch reports -21 even though the transfer has already been sent.
                String encData = encrypt(combined);
                Log.e("==mylog==", "购买灵石结果=" + encData);
                // 通知结果
                CocosHelper.runOnGameThread(() ->
                    CocosJavascriptJavaBridge.evalString("window.callByNative(" + 21 + ",'" + encData + "')")
                );

            } catch (Exception e) {
                Log.e("==mylog==", "BSC转账异常: " + e.toString());
                e.printStackTrace();
                CocosHelper.runOnGameThread(() ->
                    CocosJavascriptJavaBridge.evalString("window.callByNative(" + -21 + ",'交易异常:" + escapeJs(e.getMessage()) + "')")
                );
            }
        }).start();
    }

    /**
     * SDKWrapper is initialised with this activity before the ad objects are created, and both ad
     * objects take this activity as their argument.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SDKWrapper.shared().init(this);

        //创建固定视频广告
        rewardAd = new SLKRewardAD(this);
        //创建插屏广告
        tbAD = new SLKTablePlagueAd(this);


    }



    /**
     * The keep-screen-on flag is added again on every resume, before SDKWrapper is told.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //强制常亮
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SDKWrapper.shared().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
    }

    /**
     * Releases the reward ad and clears the static references, so static methods stop reaching
     * this activity. SDKWrapper.onDestroy runs only when this activity is the root of its task.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(rewardAd != null){
             rewardAd.DestoyAd();
        }
        clipboard = null;
        baseActivity = null;
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }

    /**
     * For back, configuration change, low memory and instance state, SDKWrapper is called before
     * super. For start it is also called first, while for the other lifecycle events it runs after
     * super.
     */
    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Publishes the clipboard service and this activity before anything else, so the static
     * methods can work again after an earlier onDestroy cleared them.
     */
    @Override
    protected void onStart() {
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        baseActivity = this;

        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    /**
     * Activity results go only to SDKWrapper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resumes whichever flow asked for permission. Request 500 from saveInvitePic downloads
     * downloadPicUrl; request 501 from updateDownload downloads updateDownloadUrl with code-10
     * progress. A denial, or an empty grantResults as when the dialog is interrupted, shows a
     * toast and reports -1. Only the first result is read because each request asks for one
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 500) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限通过
                downloadPicSave(downloadPicUrl);
            } else {
                Toast.makeText(baseActivity, "权限被拒绝，无法保存图片"+grantResults.length, Toast.LENGTH_SHORT).show();
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("window.callByNative("+-1+")");
                    }
                });
            }
        }else if(requestCode ==501 ){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限通过
                ApkDownloader.downloadWithHead(baseActivity, updateDownloadUrl, (bytesRead, totalBytes, done) -> {
                    // Same percent formula as updateDownload: 1024 of 4096 bytes gives 25. Unlike
                    // there, progress is not logged here.
                    int progress = (int) ((bytesRead * 100) / totalBytes);
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.callByNative("+ 10 +",'" + progress + "')");
                        }
                    });

                    if (done) {
                        Log.e("==update==","==下载完成==等待安装"+progress);
                    }
                });
            } else {
                Toast.makeText(baseActivity, "权限被拒绝，无法下载文件", Toast.LENGTH_SHORT).show();
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("window.callByNative("+-1+")");
                    }
                });
            }
        }
    }

}
