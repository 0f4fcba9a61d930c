package edu.uci.seal.adaptdroid.database;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import edu.uci.seal.adaptdroid.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    @Test
    public void dsmPassesOnlyKnownComponentsOfItsApps() {
        DSM.readDsmEcaRules();
        assertTrue(DSM.knownComps("com.example.chat", "com.example.chat.Main", "com.example.maps", "com.example.maps.Show", null));

        DSM.dsmApps.add("com.example.chat");
        DSM.dsmApps.add(Utils.PACKAGE_NAME);
        DSM.dsmComponents.add("com.example.chat.Main");
        DSM.dsmComponents.add("com.example.maps.Show");
        assertTrue(DSM.knownComps("com.example.chat", "com.example.chat.Main", "com.example.maps", "com.example.maps.Show", null));
        assertFalse(DSM.knownComps("com.example.chat", "com.example.chat.Other", "com.example.maps", "com.example.maps.Show", null));
        assertFalse(DSM.knownComps("com.example.chat", "com.example.chat.Main", "com.example.maps", "com.example.maps.Other", null));
        assertTrue(DSM.knownComps("com.example.game", "com.example.game.Main", "com.example.maps", "com.example.maps.Other", null));
        assertTrue(DSM.knownComps(Utils.PACKAGE_NAME, "any", "com.example.maps", "any", null));
    }

    private static ICCpayload payload(Intent sent, String type, String method) {
        Bundle extras = new Bundle();
        extras.putString("p_callingPackage", "com.example.chat");
        extras.putString("p_callingComponent", "com.example.chat.Main");
        extras.putString("componentType", type);
        extras.putString("methodName", method);
        return new ICCpayload(sent, extras);
    }

    @Test
    public void iccPayloadTypesAndText() {
        Intent explicit = new Intent("com.example.OPEN", Uri.parse("content://com.example.mail/1"))
                .setComponent(new ComponentName("com.example.mail", "com.example.mail.Inbox"))
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("account", "alice");
        assertEquals("A", payload(explicit, "activity", "startActivity").getCalleeCompTypeAbr());
        assertEquals("S", payload(explicit, "service", "startService").getCalleeCompTypeAbr());
        assertEquals("R", payload(explicit, "receiver", "sendOrderedBroadcast").getCalleeCompTypeAbr());
        ICCpayload broadcast = payload(new Intent("com.example.SYNC"), "service", "sendBroadcast");
        assertEquals("R", broadcast.getCalleeCompTypeAbr());
        assertEquals("receiver", broadcast.getComponentType());

        assertEquals("com.example.chat;com.example.chat.Main;activity;com.example.mail;com.example.mail.Inbox;"
                        + "com.example.OPEN;{android.intent.category.DEFAULT};content://com.example.mail/1;account:alice;",
                payload(explicit, "activity", "startActivity").toString());
        // with no explicit component the callee fields stay, empty
        assertEquals("com.example.chat;com.example.chat.Main;receiver;;;com.example.SYNC;null;null;", broadcast.toString());
    }

    @Test
    public void iccPayloadsKeepTheNewest200() {
        ICCpayloads.removeAllTrans();
        ICCpayload[] payloads = new ICCpayload[202];
        for (int i = 0; i < payloads.length; i++) {
            payloads[i] = payload(new Intent("com.example.A" + i), "activity", "startActivity");
            ICCpayloads.add(payloads[i]);
        }
        ICCpayloads.add(null);
        assertEquals(200, ICCpayloads.getAllPayloads().size());
        assertSame(payloads[200], ICCpayloads.getAllPayloads().get(0));
        assertSame(payloads[201], ICCpayloads.getAllPayloads().get(1));
        assertSame(payloads[2], ICCpayloads.getAllPayloads().get(2));

        ICCpayloads.removeAllTrans();
        assertEquals(0, ICCpayloads.getAllPayloads().size());
    }
}
