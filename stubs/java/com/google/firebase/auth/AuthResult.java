// Stand-in for Firebase Auth's AuthResult (no registry serves firebase-auth): the result type of a sign-in task.
package com.google.firebase.auth;

public interface AuthResult {
}
