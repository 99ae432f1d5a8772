/*
 * Picks which ASM group the FIDO framework uses. It returns the index of the first group holding
 * an ASM whose AAID contains the fixed vendor string, or 0 when none matches or the list is empty.
 */
package com.ixdario.sdk.control;

import com.noknok.android.uaf.framework.service.IASMSelect;

import java.util.List;

/**
 * 选择fido接入的厂商类
 */
public class AsmSelector implements IASMSelect {

    @Override
    public int getASM(List<List<ASMInfo>> list) {
        for (int i = 0; i < list.size(); i++) {
            List<ASMInfo> asmInfos = list.get(i);
            for (int j = 0; j < asmInfos.size(); j++) {
                if (asmInfos.get(j).getAaid().contains("004A#01AD")) {//指定厂商的AAID
                    return i;
                }
            }
        }
        return 0;
    }
}
