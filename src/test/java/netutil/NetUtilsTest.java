/*
 * Checks NetUtils: how the stored comma list of addresses, subnets and ranges becomes broadcast
 * targets, and which strings toInetAddress accepts as IP literals.
 */
package netutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    @Test
    public void configuredEntriesGiveAnAddressASubnetBroadcastAndEveryAddressOfARange() {
        // The form IpRangeDialog writes: entries each followed by a comma.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("row_ip_in_string",
                        "10.0.0.5,192.168.7.9/255.255.255.0,10.0.2.254-10.0.3.1,300.1.1.1,10.0.0.1-,")
                .commit();
        Set<String> got = new TreeSet<>();
        for (InetAddress a : NetUtils.getConfiguredAddresses())
            got.add(a.getHostAddress());
        assertEquals(new TreeSet<>(Set.of("10.0.0.5", "192.168.7.255",
                "10.0.2.254", "10.0.2.255", "10.0.3.0", "10.0.3.1")), got);
    }

    @Test
    public void noConfiguredEntriesGiveNoAddresses() {
        // With no stored list the result is an empty set, not null.
        assertEquals(new HashSet<>(), NetUtils.getConfiguredAddresses());
    }

    @Test
    public void textBecomesAnAddressOnlyWhenItIsAnIpLiteral() throws Exception {
        assertEquals(InetAddress.getByAddress(new byte[]{127, 0, 0, 2}), NetUtils.toInetAddress("127.0.0.2"));
        assertEquals(InetAddress.getByName("fe80::1"), NetUtils.toInetAddress("fe80::1"));
        // Three parts, a part over 255, a host name, bad IPv6 hex and a port suffix all give null
        // rather than a lookup or an exception.
        assertNull(NetUtils.toInetAddress("1.2.3"));
        assertNull(NetUtils.toInetAddress("1.2.3.256"));
        assertNull(NetUtils.toInetAddress("peer.example"));
        assertNull(NetUtils.toInetAddress("fe80::zz"));
        assertNull(NetUtils.toInetAddress("peer:80"));
    }
}
