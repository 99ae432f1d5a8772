package com.ixdario.appsdk.commlib.api;

/**
 * UI options for the authenticator's matcher, kept in FidoParam.
 */
public class MatcherUI {
}
