// Stand-in for the signed-in Google account type; the stand-in sign-in never returns one.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
