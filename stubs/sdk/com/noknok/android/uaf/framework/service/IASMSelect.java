/*
 * Stand-in for the Nok Nok UAF client's ASM selection hook (com.noknok.android.uaf.framework.service.IASMSelect):
 * an app may give the client an IASMSelect to pick one of the ASM groups that can serve a request.
 */
package com.noknok.android.uaf.framework.service;

import java.util.List;

public interface IASMSelect {

    /**
     * @return the index of the chosen group in the list
     */
    int getASM(List<List<ASMInfo>> list);

    /**
     * An ASM's authenticator, known by its AAID.
     */
    class ASMInfo {
        private final String aaid;

        public ASMInfo(String aaid) {
            this.aaid = aaid;
        }

        public String getAaid() {
            return aaid;
        }
    }
}
