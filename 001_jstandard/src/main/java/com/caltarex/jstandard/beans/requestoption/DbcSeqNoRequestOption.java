/*
 * Carries a sequence number as a string for HistoryTick requests.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType(value = "HistoryTick")
public class DbcSeqNoRequestOption extends AbstractTypeRequestOption<String> implements DbcTickRequestOption<String> {

    public DbcSeqNoRequestOption(String option) {
        super(option);
    }

    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();
        // A null value gives an empty string; any other value is appended unchanged, so "42"
        // becomes "SEQNO=42".
        if (this.option != null) {
            sb.append("SEQNO=" + this.option.toString());
        }
        return sb.toString();
    }
}
