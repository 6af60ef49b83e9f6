/*
 * Unit tests of MessageUtil: which version, message type, api and key pass validation, how a phone
 * message is masked for the log, and how a JSON object is cut out of a received frame.
 */
package com.cyrevo.dailyvr;

import com.cyrevo.dailyvr.msg.MessageUtil;
import com.cyrevo.dailyvr.msg.PhoneMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageUtilTest {

    /**
     * Runs a frame through the same steps as a received message: getPureJsonData cuts it at its
     * first brace, then the four extracted fields go to messageValidation in the order ver, msg,
     * api, key.
     */
    private static boolean valid(String message) {
        String json = MessageUtil.getPureJsonData(message);
        return MessageUtil.messageValidation(MessageUtil.getVer(json), MessageUtil.getMsg(json),
                MessageUtil.getApi(json), MessageUtil.getKey(json));
    }

    @Test
    public void validationWantsVersionKeyKnownTypeAndAnApi() {
        String ok = "{\"api\":\"connectionState\",\"ver\":\"1.0\",\"msg\":\"notify\",\"key\":\"YOUR_API_KEY\"}";
        assertTrue(valid(ok));
        // All three message types, notify, request and response, must validate with the other
        // fields unchanged.
        assertTrue(valid(ok.replace("notify", "request")) && valid(ok.replace("notify", "response")));
        assertFalse(valid(ok.replace("1.0", "1.1")));
        assertFalse(valid(ok.replace("YOUR_API_KEY", "another")));
        assertFalse(valid(ok.replace("notify", "push")));
        // An empty api and a frame with no ver at all are both rejected, as well as a wrong value.
        assertFalse(valid(ok.replace("connectionState", "")));
        assertFalse(valid(ok.replace("\"ver\":\"1.0\",", "")));
        // getPureJsonData hands "not json" back unchanged (see jsonIsCutAtItsFirstBrace), so
        // validation must return false on text that has no JSON fields.
        assertFalse(valid("not json"));
    }

    @Test
    public void aCallIsMaskedInTheLogThoughItHasNoGroupNameOrPicture() {
        // The title and content are replaced by their lengths: "Alice" has 5 characters and
        // "Incoming call" 13. Null group name and picture must leave no group_name key.
        String logged = MessageUtil.hidePrivacyDataForLogs(new PhoneMessage("phone", 0, "Alice", "Incoming call", null, null).toJson());
        assertTrue(logged, logged.contains("\"title\":\"*** 5 ***\"") && logged.contains("\"content\":\"*** 13 ***\"")
                && !logged.contains("Alice") && !logged.contains("group_name"));
    }

    @Test
    public void jsonIsCutAtItsFirstBrace() {
        // The leading "42 frame " is dropped and everything from the first brace to the end is
        // kept, nested braces included.
        assertEquals("{\"a\":{\"b\":1}}", MessageUtil.getPureJsonData("42 frame {\"a\":{\"b\":1}}"));
        assertEquals("no json here", MessageUtil.getPureJsonData("no json here"));
        assertEquals("1.0", MessageUtil.getVer("{\"ver\":\"1.0\"}"));
        // A ver that is an object rather than a string yields null instead of an exception.
        assertNull(MessageUtil.getVer("{\"ver\":{\"major\":1}}"));
    }
}
