// Stand-in for Play services' Api token.
package com.google.android.gms.common.api;

public final class Api {
}
