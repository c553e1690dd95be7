/*
 * Declares an empty public class with no fields or methods.
 */
package br.com.obvono.android.domain;

public class TokenP2pHik {
}
