/*
 * Builds an Entitlement through signIn and checks what EStub answers from the stored state. signIn
 * parses a reply with a fixed token, saves the result and then records the user ID. REPLY has a
 * subscribed share service with identities and an alias, plus an eligible broadcast service. The
 * second case has only an eligible service. The third checks that resetting the entitlement date
 * sets it to zero.
 */
package net.taldalor.xfinityshare.login.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.parser.GetEntitlementParser;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.pojo.Entitlement;
import net.taldalor.xfinityshare.pojo.ServiceIdentity;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The entitlement job after sign-in: the entitlement reply is parsed together with the fresh
 * tokens, stored the way SessionService stores it, and the app's questions about the user are
 * answered from the store through EStub.
 */
@RunWith(RobolectricTestRunner.class)
public class EStubTest {

    /**
     * A mixed-case mappedUid, a config version and service flags. One subscribed service has three
     * servicedata entries, and one eligible service has none.
     */
    private static final String REPLY = "{\"responseHeader\":{\"status\":{\"statusCode\":\"SER_1000\",\"statusMessage\":\"OK\"}},"
            + "\"config\":{\"currentVersion\":\"12\"},\"mappedUid\":\"Ann@Example.com\",\"mappedRid\":\"rid-1\","
            + "\"services\":{\"comcastServices\":{\"hsd\":true,\"cdv\":false,\"video\":true,\"rtc2tv\":true},"
            + "\"service\":[{\"name\":\"ugcshare\",\"status\":\"Subscribed\",\"servicedata\":["
            + "{\"name\":\"authGUID\",\"value\":\"guid-9\"},"
            + "{\"name\":\"aliasList\",\"value\":[{\"alias\":\"annie\",\"displayName\":\"Ann\"}]},"
            + "{\"name\":\"eligibleIdentities\",\"value\":{\"uidList\":[\"ann@example.com\"],\"tnList\":[\"2155550100\"]}}]},"
            + "{\"name\":\"broadcast\",\"status\":\"Eligible\",\"servicedata\":[]}]}}";

    /**
     * The token values are fixed so the token getters can be checked against them. The entitlement
     * is saved before the user ID is set.
     */
    private Entitlement signIn(Context context, String user, String reply) throws IOException {
        AccessTokenPojo token = new AccessTokenPojo("access-1", "refresh-1", "cust-1", 3600, "Bearer", "all", "");
        Entitlement entitlement = new GetEntitlementParser().parse(
                new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)), user, token);
        DBFactory.getEntitlementDB(context).saveEntitlement(context, entitlement);
        XSPrefManager.setUserID(context, user);
        return entitlement;
    }

    @Test
    public void storedEntitlementAnswersForTheSignedInUser() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Entitlement parsed = signIn(context, "ann", REPLY);

        // The status code is taken from responseHeader.status.
        assertEquals("SER_1000", parsed.getStatusCode());
        assertTrue(parsed.isRtc2TvEnabled());
        assertFalse(parsed.isCDVEnabled());
        // One uid and one phone number in eligibleIdentities give two identities with the uid list
        // first, so index 1 is the TN.
        List<ServiceIdentity> ids = parsed.getService(ServiceName.SERVICE_UGC_SHARE).getIdentities("eligibleIdentities");
        assertEquals(2, ids.size());
        assertEquals(ServiceIdentity.IdentityType.IDTYPE_TN, ids.get(1).getType());

        // Entitled because ugcshare has the status Subscribed, and that is also the service
        // returned.
        assertTrue(EStub.isEntitled(context));
        assertEquals(ServiceName.SERVICE_UGC_SHARE, EStub.getSubscribedService(context));
        assertTrue(EStub.canShareToOthers(context));
        assertFalse(EStub.canStreamToOthers(context));
        // The mixed-case mappedUid comes back lower-cased.
        assertEquals("ann@example.com", EStub.getMappedUid(context));
        assertEquals("12", EStub.getConfigVersion(context));
        assertEquals("guid-9", EStub.getAuthGUID(context));
        // The alias is the alias field of the aliasList entry, not its displayName.
        assertEquals("annie", EStub.getAlias(context));
        // Tokens are kept encrypted and handed out in clear.
        assertNotEquals("access-1", EStub.getRawAccessToken(context));
        assertEquals("access-1", EStub.getAccessToken(context));
        assertEquals("refresh-1", EStub.getRefreshToken(context));
        assertEquals("Bearer", EStub.getTokenType(context));
    }

    @Test
    public void userWithoutSubscribedServiceIsNotEntitled() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // ugcshare is only Eligible and has no servicedata.
        signIn(context, "bob", "{\"mappedUid\":\"Bob\",\"services\":{\"service\":[{\"name\":\"ugcshare\",\"status\":\"Eligible\",\"servicedata\":[]}]}}");

        assertFalse(EStub.isEntitled(context));
        assertNull(EStub.getSubscribedService(context));
        // Eligibility still answers true even though the user is not entitled.
        assertTrue(EStub.isServiceEligible(context, ServiceName.SERVICE_UGC_SHARE));
        // With no aliasList the alias is an empty string rather than null.
        assertEquals("", EStub.getAlias(context));
    }

    @Test
    public void resetEntitlementDateMakesTheNextSessionRefetchTheEntitlement() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        signIn(context, "ann", REPLY);
        // Saving stamps a nonzero entitlement date.
        assertNotEquals(0, EStub.getEntitlementDate(context));

        // What a language change or an upgrade does; SessionService then sees date 0 and refetches.
        EStub.resetEntitlementDate(context);

        assertEquals(0, EStub.getEntitlementDate(context));
    }
}
