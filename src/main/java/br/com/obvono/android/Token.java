package br.com.obvono.android;

public class Token {
    public String token;
}
