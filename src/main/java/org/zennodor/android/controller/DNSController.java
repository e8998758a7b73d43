package org.zennodor.android.controller;

import android.os.Bundle;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Looks up the SRV records of the socket host.
 */
public class DNSController {

    /**
     * Seconds for one DNS query, kept short so a machine without DNS falls back to the configured
     * host quickly.
     */
    private static final int TIMEOUT = 2;

    /**
     * The bundle holds "count" and, for each record i in priority order, "name" + i (the target),
     * "ipv4" + i (its IPv4 address, or null when it has none) and "port" + i. With no SRV record
     * count is 0.
     */
    public static Bundle getSRVRecord(String host) {
        Bundle bundle = new Bundle();
        int count = 0;
        try {
            ExtendedResolver resolver = new ExtendedResolver();
            resolver.setTimeout(TIMEOUT);
            resolver.setRetries(1);

            Lookup lookup = new Lookup(host, Type.SRV);
            lookup.setResolver(resolver);
            Record[] records = lookup.run();
            if (records != null) {
                // Lower priority first; within a priority the heavier weight first.
                Arrays.sort(records, Comparator.comparingInt((Record record) -> ((SRVRecord) record).getPriority())
                        .thenComparing((Record record) -> -((SRVRecord) record).getWeight()));
                for (Record record : records) {
                    SRVRecord srv = (SRVRecord) record;
                    bundle.putString("name" + count, srv.getTarget().toString(true));
                    bundle.putString("ipv4" + count, getIPv4(srv.getTarget(), resolver));
                    bundle.putInt("port" + count, srv.getPort());
                    count++;
                }
            }
        } catch (TextParseException e) {
            // A host that is not a valid DNS name has no SRV record: count stays 0.
        }
        bundle.putInt("count", count);
        return bundle;
    }

    private static String getIPv4(Name target, ExtendedResolver resolver) {
        Lookup lookup = new Lookup(target, Type.A);
        lookup.setResolver(resolver);
        Record[] records = lookup.run();
        return records != null && records.length > 0 ? ((ARecord) records[0]).getAddress().getHostAddress() : null;
    }
}
