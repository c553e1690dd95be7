/*
 * Holds the signed-in user as a Realm object and signs that user out. The constructor gives every
 * instance id 1, and sair looks the user up by that same key, so the app works with one stored
 * user row. logout either asks for confirmation or calls sair directly. sair then detaches the
 * device from SendBird, Firebase and Intercom, clears the app's cameras and cache, deletes the
 * stored user rows and finishes the calling activity. Most getters return fields unchanged, but
 * getShowIntercom and getUserId store a default when the field is null.
 */
package br.com.obvono.android;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;

import io.intercom.android.sdk.Intercom;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.IOException;

public class UserLogado extends RealmObject {
    /**
     * Primary key of the stored user; the constructor always sets it to 1, and sair queries
     * equalTo("id", 1), so no other key is ever looked up.
     */
    @PrimaryKey
    private int id;
    private String email;
    private String senha;
    private String token;
    private String logo;
    private String w;
    private String wlName;
    private String userName;
    private String userFirstName;
    private Boolean showIntercom;
    private Boolean showChat;
    private String userTypeId;
    private Boolean hidePanic;
    private String userId;
    private Boolean hasCameraAlert;
    /**
     * Primitive boolean, so unlike the Boolean fields it is never null and defaults to false.
     */
    private boolean remember_me;
    private String termsUser;
    private String termsPrivacy;
    private Boolean hasToAcceptTerms;
    private String entity_id;


    public Boolean getHasToAcceptTerms() {
        return hasToAcceptTerms;
    }

    public void setHasToAcceptTerms(Boolean hasToAcceptTerms) {
        this.hasToAcceptTerms = hasToAcceptTerms;
    }

    public String getTermsUser() {
        return termsUser;
    }

    public void setTermsUser(String termsUser) {
        this.termsUser = termsUser;
    }

    public String getTermsPrivacy() {
        return termsPrivacy;
    }

    public void setTermsPrivacy(String termsPrivacy) {
        this.termsPrivacy = termsPrivacy;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    /**
     * Fixes the key at 1 so any instance built here maps to the single user row that sair reads.
     */
    public UserLogado() {
        super();
        setId(1);
    }

    /**
     * Efetua Logout do Usuário
     */
    public static void logout(final Activity activity, final Boolean remember) {
        // The dialog is always built, but when remember is true sair runs at once and the dialog
        // is never shown. remember is unboxed, so a null value throws a NullPointerException here.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Deseja realmente sair?")
                .setCancelable(false)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    // Confirming runs the full sign-out.
                    public void onClick(DialogInterface dialog, final int id) {
                        sair(activity);
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        // If the activity is already finishing, nothing happens: no dialog and no sign-out.
        if (!activity.isFinishing()) {
            if(remember)
                sair(activity);
            else
                alert.show();
        }
    }

    private static void sair(Activity activity){
        final Realm realm = Realm.getDefaultInstance();
        // findFirst returns null when no user is stored; the Firebase step below checks for that.
        UserLogado userLogado = realm.where(UserLogado.class).equalTo("id", 1).findFirst();
        try {
            // Unregistration is asynchronous and its result is ignored; any exception thrown here
            // is swallowed so the remaining steps still run.
            SendBird.unregisterPushTokenAllForCurrentUser(new SendBird.UnregisterPushTokenHandler() {
                @Override
                public void onUnregistered(SendBirdException e) {
                }
            });

        } catch (Exception ignored) {

        }
        try {
            if (userLogado != null) {
                // Reads the raw userId field rather than getUserId, so a null id is passed as null
                // instead of being replaced by "0". The topic is the user id, so it must match the
                // one used when subscribing.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(userLogado.userId);
            } else {
                Obvono.Log("Problema ao sair do Push, userLogado == null");
            }
        } catch (Exception ignored) {

        }
        try {
            // A failure here only prints the stack trace, and sign-out continues.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if(Intercom.client() != null)
                Intercom.client().logout();
        } catch (Exception ignored) {

        }
        // The cast requires the application object to be an App; cached cameras are dropped before
        // the stored data is removed.
        App app = ((App) activity.getApplication());
        app.setCameras(null);
        CacheApi.clearCache(activity);
        // Deletes every UserLogado row, not only id 1, inside one transaction. Closing afterwards
        // releases the instance opened at the start of sair, and the object read from it must not
        // be used after this.
        realm.beginTransaction();
        realm.delete(UserLogado.class);
        realm.commitTransaction();
        realm.close();
        activity.finish();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isRemember_me() {
        return remember_me;
    }

    public void setRemember_me(boolean remember_me) {
        this.remember_me = remember_me;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getW() {
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }


    public String getWlName() {
        return wlName;
    }

    public void setWlName(String wlName) {
        this.wlName = wlName;
    }


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public Boolean getShowIntercom() {
        // Turns a missing flag into false and stores that value, so callers never get null.
        if(showIntercom == null) showIntercom = false;
        return showIntercom;
    }

    public void setShowIntercom(Boolean showIntercom) {
        this.showIntercom = showIntercom;
    }

    public Boolean getShowChat() {
        return showChat;
    }

    public void setShowChat(Boolean showChat) {
        this.showChat = showChat;
    }


    public String getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(String userTypeId) {
        this.userTypeId = userTypeId;
    }


    public Boolean getHidePanic() {
        return hidePanic;
    }

    public void setHidePanic(Boolean hidePanic) {
        this.hidePanic = hidePanic;
    }

    public String getUserId() {
        // A missing id is replaced by "0", which is stored and returned.
        if(userId == null) userId = "0";
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Boolean getHasCameraAlert() {
        return hasCameraAlert;
    }

    public void setHasCameraAlert(Boolean hasCameraAlert) {
        this.hasCameraAlert = hasCameraAlert;
    }
}
