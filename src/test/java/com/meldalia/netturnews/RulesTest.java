/*
 * Checks rules directly, without driving the screens. It covers parsing a raw answer into a
 * ServiceResponse with a field reader, the push message store's order and read state for one user,
 * DateHelper's time conversions and day difference, and the sender name format. Each test builds
 * its own input, so no test depends on another.
 */
package com.meldalia.netturnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meldalia.netturnews.db.DatabaseManager;
import com.meldalia.netturnews.db.model.PushMessage;
import com.meldalia.netturnews.helpers.DateHelper;
import com.meldalia.netturnews.helpers.Utilities;
import com.meldalia.netturnews.requests.ErrorCodes;
import com.meldalia.netturnews.requests.ResponseStatus;
import com.meldalia.netturnews.requests.ServiceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The rules the screens rest on: how answers are read, how pushes are ordered, how dates and names are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends Driver {

    /**
     * The payload reader takes the name field, while status and error code are parsed from the
     * same text by ServiceResponse.
     */
    private static ServiceResponse<String> answer(String text) {
        return new ServiceResponse<>(text, json -> json.getString("name"));
    }

    @Test
    public void answersAreReadByTheirStatusAndNumericCode() {
        ServiceResponse<String> ok = answer("{\"status\":\"OK\",\"name\":\"Jan\"}");
        assertEquals(ResponseStatus.OK, ok.getStatus());
        assertEquals("Jan", ok.getGenericResponse());
        // Code 3 maps to ACCOUNT_EXPIRED. A code with no mapping, such as 42, falls back to
        // UNKNOWN_ERROR instead of failing.
        assertEquals(ErrorCodes.ACCOUNT_EXPIRED, answer("{\"status\":\"ERR\",\"code\":3}").getErrorCodeResponse());
        assertEquals(ErrorCodes.UNKNOWN_ERROR, answer("{\"status\":\"ERR\",\"code\":42}").getErrorCodeResponse());
        // An unknown status word, text that is not JSON and a non-numeric code each give
        // NO_RESPONSE_CODE.
        assertEquals(ResponseStatus.NO_RESPONSE_CODE, answer("{\"status\":\"MAYBE\"}").getStatus());
        assertEquals(ResponseStatus.NO_RESPONSE_CODE, answer("<html>").getStatus());
        assertEquals(ResponseStatus.NO_RESPONSE_CODE, answer("{\"status\":\"ERR\",\"code\":\"x\"}").getStatus());
    }

    @Test
    public void pushesAreWalkedNewestFirstAndStopAtTheEnds() {
        DatabaseManager.PushMessagesDB pushes = DatabaseManager.getInstance().getPushMessageDao();
        PushMessage[] stored = new PushMessage[3];
        for (int i = 0; i < 3; i++) {
            NetturMsg msg = new NetturMsg();
            msg.IdBusinessMessage = 100 + i;
            msg.SzMessage = "push " + i;
            msg.SenderTurId = "100-3";
            // Dates are one second apart, so push 2 is the newest and push 0 the oldest.
            stored[i] = pushes.add(new PushMessage(msg, "100-1", new Date(1700000000000L + i * 1000L)));
        }
        assertEquals("push 2", pushes.getAllForUser("100-1").get(0).getMessage());
        // Newest first: next from push 1 is the older push 0 and previous is the newer push 2.
        // Beyond the newest or the oldest the result is null.
        assertEquals("push 0", pushes.getNextForUser("100-1", stored[1].getId()).getMessage());
        assertEquals("push 2", pushes.getPreviousForUser("100-1", stored[1].getId()).getMessage());
        assertNull(pushes.getPreviousForUser("100-1", stored[2].getId()));
        assertNull(pushes.getNextForUser("100-1", stored[0].getId()));
        assertEquals(3, pushes.getCountUnReadForUser("100-1"));
        // Marking the newest as read makes push 1 the newest unread.
        pushes.setIsRead(stored[2].getId(), true);
        assertEquals("push 1", pushes.getLastUnReadForUser("100-1").getMessage());
    }

    @Test
    public void datesFromTheServerAndSenderNames() {
        // The value in seconds is multiplied by 1000, while the one already in milliseconds is
        // returned unchanged.
        assertEquals(1700000000000L, DateHelper.server2Android(1700000000L));
        assertEquals(1700000000000L, DateHelper.server2Android(1700000000000L));
        // Whole days are floored: one millisecond short of 3 days counts as 2.
        assertEquals(2, DateHelper.getDaysOfSub(new Date(3 * 86400000L - 1), new Date(0)));
        assertEquals("Jan\r\n(Firma)", Utilities.getSenderNameWithCompany("Jan", "Firma"));
        // An empty company gives the name alone, and a null name gives the company alone.
        assertEquals("Jan", Utilities.getSenderNameWithCompany("Jan", ""));
        assertEquals("Firma", Utilities.getSenderNameWithCompany(null, "Firma"));
    }
}
