/*
 * Wraps an int option for HistoryTick requests, as its RequestType annotation states, and renders
 * it through the inherited getNumberString helper under the APPLYCID key.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryTick")
public class DbcApplyCidRequestOption extends AbstractTypeRequestOption<Integer>
                implements DbcTickRequestOption<String> {

        public DbcApplyCidRequestOption(int option) {

                super(option);
        }

        @Override
        public String getValue() {

                return getNumberString(option, "APPLYCID");

        }
}
