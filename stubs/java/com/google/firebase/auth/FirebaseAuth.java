// Stand-in for Firebase Auth's FirebaseAuth (no registry serves firebase-auth). It signs in with the Google
// account the credential's ID token carries: the token is read as a JWT (header.payload.signature, base64url,
// the signature is not checked) and the user answers with its "email", "name" and "picture" claims.
// A token that is not such a JWT fails the sign-in task.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String payload = credential.idToken.split("\\.")[1];
            JSONObject claims = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE), StandardCharsets.UTF_8));
            String picture = claims.optString("picture", null);
            currentUser = new FirebaseUser(claims.optString("email", null), claims.optString("name", null), picture == null ? null : Uri.parse(picture));
            return Tasks.forResult((AuthResult) new AuthResult() {});
        } catch (Exception e) {
            currentUser = null;
            return Tasks.forException(new IllegalArgumentException("the credential carries no readable Google ID token", e));
        }
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
