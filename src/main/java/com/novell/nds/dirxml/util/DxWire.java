package com.novell.nds.dirxml.util;

import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;
import com.novell.nds.wire.PositionOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Builds the engine's directory verb requests (verb 120 sets, verb 121 gets) and reads
 * their replies, in the DSWire format. Every request starts with the sub-verb, a version
 * and the DN flags of the chosen DN form, followed by the DN.
 * <p>
 * Sub-verbs served by the engine's own handlers: 7 migrate app, 11 driver action, 12/13
 * chunked results, 15 check object password, 16 init driver object, 18 driver cache,
 * 23 discover jobs, 24/25/26 job update/start/abort, 27 job state, 28 queue event,
 * 29 check job config. Sub-verbs the directory host serves: 1 driver state, 2 driver
 * set, 3 engine version, 4 cache limit, 5 start option, 6 resync, 8 shim password,
 * 9 application password, 10 remote loader password, 14 named passwords, 17 password
 * state, 19 log events, 20 regenerate key, 21 server certificate. For the password
 * sub-verbs version 0 sets a clear-text password, 1 an encrypted one (data, then the
 * SHA-1 hash of the server certificate), 2 resets one and 3 resets all.
 */
public class DxWire
{
	private static final int SET = 120;
	private static final int GET = 121;

	private int dnFlags = 3;

	/**
	 * One request: the verb, its data and the largest reply expected.
	 */
	public static class DxWireData
	{
		private final int verb;
		private final byte[] requestData;
		private final int responseSize;

		DxWireData(int verb, byte[] requestData, int responseSize)
		{
			this.verb = verb;
			this.requestData = requestData;
			this.responseSize = responseSize;
		}

		public int getVerb()
		{
			return verb;
		}

		public byte[] getRequestData()
		{
			return requestData;
		}

		public int getResponseSize()
		{
			return responseSize;
		}
	}

	/**
	 * A request under construction.
	 */
	private static class Request
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final PositionOutputStream out = new PositionOutputStream(bytes);

		Request(int subVerb, int version, int third)
		{
			putInt(subVerb).putInt(version).putInt(third);
		}

		Request putInt(int value)
		{
			try
			{
				DSWire.WPutInt32(out, value);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
			return this;
		}

		/** A string, followed by padding to 32 bits. */
		Request putString(String value)
		{
			try
			{
				DSWire.WPutString(out, value);
				DSWire.WPutAlign32(out);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
			return this;
		}

		/** Counted data, followed by padding to 32 bits. */
		Request putData(byte[] value)
		{
			try
			{
				DSWire.WPutData(out, value);
				DSWire.WPutAlign32(out);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
			return this;
		}

		Request putUTF8(String value)
		{
			return putData(value.getBytes(StandardCharsets.UTF_8));
		}

		DxWireData done(int verb, int responseSize)
		{
			return new DxWireData(verb, bytes.toByteArray(), responseSize);
		}
	}

	/**
	 * DN form of the DNs passed in: 0 slash, 1 qualified slash, 2 dot, 3 qualified dot.
	 */
	public void setDnFormat(int dnForm)
	{
		dnFlags = 3 - dnForm;
	}

	private Request request(int subVerb, int version)
	{
		return new Request(subVerb, version, dnFlags);
	}

	private Request request(int subVerb, int version, String dn)
	{
		return request(subVerb, version).putString(dn);
	}

	// ---- driver set, driver state, options --------------------------------------------

	public DxWireData constructGetDirXMLVersion()
	{
		return request(3, 0).done(GET, 4);
	}

	public DxWireData constructGetDriverSet()
	{
		return request(2, 0).done(GET, 514);
	}

	public DxWireData constructSetDriverSet(String driverSetDN)
	{
		return request(2, 0, driverSetDN).done(SET, 4);
	}

	public DxWireData constructResetDriverSet()
	{
		return request(2, 1).done(SET, 4);
	}

	public DxWireData constructGetDriverState(String driverDN)
	{
		return request(1, 0, driverDN).done(GET, 4);
	}

	public DxWireData constructSetDriverState(String driverDN, int state)
	{
		return request(1, 0).putInt(state).putString(driverDN).done(SET, 4);
	}

	public DxWireData constructGetDriverStartOption(String driverDN)
	{
		return request(5, 0, driverDN).done(GET, 4);
	}

	/** The version carries noResync (1) as MiscDS.setDriverStartOption sends it. */
	public DxWireData constructSetDriverStartOption(String driverDN, int startOption, boolean noResync)
	{
		return request(5, noResync ? 1 : 0).putInt(startOption).putString(driverDN).done(SET, 4);
	}

	public DxWireData constructGetDriverCacheLimit(String driverDN)
	{
		return request(4, 0, driverDN).done(GET, 4);
	}

	public DxWireData constructSetDriverCacheLimit(String driverDN, int limit)
	{
		return request(4, 0, driverDN).putInt(limit).done(SET, 4);
	}

	/** Resync now. */
	public DxWireData constructResyncDriver(String driverDN)
	{
		return constructResyncDriver(driverDN, 0);
	}

	/** Resync after the given number of seconds. */
	public DxWireData constructResyncDriver(String driverDN, int seconds)
	{
		return request(6, 0, driverDN).putInt(seconds).done(SET, 4);
	}

	public DxWireData constructInitDriverObject(String driverDN)
	{
		return request(16, 0, driverDN).done(SET, 4);
	}

	// ---- documents and results --------------------------------------------------------

	public DxWireData constructMigrateApp(String driverDN, byte[] document)
	{
		return request(7, 0, driverDN).putData(document).done(SET, 4);
	}

	public DxWireData constructQueueEvent(String driverDN, byte[] document)
	{
		return request(28, 0, driverDN).putData(document).done(SET, 4);
	}

	/** Version 0 submits the document as an action, 1 as an event. Reply: handle, size. */
	public DxWireData constructOpenDriverAction(String driverDN, int timeout, byte[] document, int version)
	{
		return request(11, version, driverDN).putInt(timeout).putData(document).done(SET, 8);
	}

	/** Reply: handle, size, next position token. */
	public DxWireData constructReadDriverCache(String driverDN, int timeout, int positionToken, int transactionCount)
	{
		return request(18, 0, driverDN).putInt(timeout).putInt(positionToken)
			.putInt(transactionCount).done(SET, 12);
	}

	public DxWireData constructDeleteDriverCache(String driverDN, int positionToken, int transactionCount, String eventID)
	{
		return request(18, 1, driverDN).putInt(positionToken).putInt(transactionCount)
			.putUTF8(eventID == null ? "" : eventID).done(SET, 12);
	}

	/** Chunked results carry no DN flags: sub-verb, version, handle, timeout. */
	public DxWireData constructGetChunkedResult(int handle, int additionalTimeout, int chunkSize)
	{
		return new Request(12, 0, handle).putInt(additionalTimeout).done(GET, chunkSize);
	}

	public DxWireData constructCloseChunkedResult(int handle)
	{
		return new Request(13, 0, handle).done(GET, 4);
	}

	public DxWireData constructCheckObjectPassword(String objectDN, String driverDN)
	{
		return request(15, 0, objectDN).putInt(dnFlags).putString(driverDN).done(GET, 4);
	}

	// ---- jobs -------------------------------------------------------------------------

	/** Jobs of the driver or driver set; reply: handle, size. */
	public DxWireData constructDiscoverJobs(String dn, int timeout)
	{
		return request(23, 0, dn).putInt(timeout).done(GET, 8);
	}

	/** Jobs of drivers and driver sets alike; reply: handle, size. */
	public DxWireData constructDiscoverAllJobs(String dn, int timeout)
	{
		return request(23, 1, dn).putInt(timeout).done(GET, 8);
	}

	public DxWireData constructNotifyJobUpdate(String jobDN)
	{
		return request(24, 0, jobDN).done(SET, 4);
	}

	public DxWireData constructStartJob(String jobDN)
	{
		return request(25, 0, jobDN).done(SET, 4);
	}

	public DxWireData constructAbortJob(String jobDN)
	{
		return request(26, 0, jobDN).done(SET, 4);
	}

	/** Reply: 12, running state, configuration state, next run time. */
	public DxWireData constructGetJobState(String jobDN)
	{
		return request(27, 0, jobDN).done(GET, 16);
	}

	/** Language and country are two-letter codes (or empty); reply: handle, size. */
	public DxWireData constructCheckJobConfig(String jobDN, String language, String country, int timeout)
	{
		Request r = request(29, 0, jobDN);
		putCode(r, language);
		putCode(r, (language == null || language.length() != 2) ? "" : country);
		return r.putInt(timeout).done(GET, 8);
	}

	private static void putCode(Request r, String code)
	{
		if (code == null || code.length() != 2)
		{
			r.putInt(0);
			return;
		}
		r.putInt(4);
		try
		{
			r.out.write(code.charAt(0));
			r.out.write(code.charAt(0) >>> 8);
			r.out.write(code.charAt(1));
			r.out.write(code.charAt(1) >>> 8);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	// ---- passwords --------------------------------------------------------------------

	/** legacy: an engine before 2.0, which takes the password as UTF-16 (else UTF-8). */
	public DxWireData constructSetShimPassword(String driverDN, String password, boolean legacy)
	{
		Request r = request(8, 0, driverDN);
		return (legacy ? r.putString(password) : r.putUTF8(password)).done(SET, 4);
	}

	public DxWireData constructResetShimPassword(String driverDN)
	{
		return request(8, 2, driverDN).done(SET, 4);
	}

	public DxWireData constructSetAppPassword(String driverDN, String password)
	{
		return request(9, 0, driverDN).putUTF8(password).done(SET, 4);
	}

	public DxWireData constructSetAppPassword(String driverDN, byte[] encrypted, byte[] certHash)
	{
		return request(9, 1, driverDN).putData(encrypted).putData(certHash).done(SET, 4);
	}

	public DxWireData constructResetAppPassword(String driverDN)
	{
		return request(9, 2, driverDN).done(SET, 4);
	}

	public DxWireData constructSetRemoteLoaderPassword(String driverDN, String password)
	{
		return request(10, 0, driverDN).putUTF8(password).done(SET, 4);
	}

	public DxWireData constructSetRemoteLoaderPassword(String driverDN, byte[] encrypted, byte[] certHash)
	{
		return request(10, 1, driverDN).putData(encrypted).putData(certHash).done(SET, 4);
	}

	public DxWireData constructResetRemoteLoaderPassword(String driverDN)
	{
		return request(10, 2, driverDN).done(SET, 4);
	}

	public DxWireData constructSetNamedPassword(String driverDN, String key, String password)
	{
		return constructSetNamedPassword(driverDN, key, password, null);
	}

	public DxWireData constructSetNamedPassword(String driverDN, String key, String password, String description)
	{
		return request(14, 0, driverDN).putString(key).putString(description == null ? "" : description)
			.putUTF8(password).done(SET, 4);
	}

	public DxWireData constructSetNamedPassword(String driverDN, String key, byte[] encrypted, byte[] certHash, String description)
	{
		return request(14, 1, driverDN).putString(key).putString(description == null ? "" : description)
			.putData(encrypted).putData(certHash).done(SET, 4);
	}

	public DxWireData constructResetNamedPassword(String driverDN, String key)
	{
		return request(14, 2, driverDN).putString(key).done(SET, 4);
	}

	public DxWireData constructResetAllNamedPasswords(String driverDN)
	{
		return request(14, 3, driverDN).done(SET, 4);
	}

	/** Reply: size needed, count, then each name (padded to 32 bits). */
	public DxWireData constructListNamedPasswords(String driverDN, int maxSize)
	{
		return request(14, 0, driverDN).putInt(maxSize).done(GET, maxSize);
	}

	/** As constructListNamedPasswords, with each name followed by its description. */
	public DxWireData constructListNamedPasswords_v5(String driverDN, int maxSize)
	{
		return request(14, 1, driverDN).putInt(maxSize).done(GET, maxSize);
	}

	/** Reply: count, then a flag per password (driver object, application, remote loader). */
	public DxWireData constructGetPasswordsState(String driverDN)
	{
		return request(17, 0, driverDN).done(GET, 64);
	}

	public DxWireData constructRegenerateKey(int keyType)
	{
		return request(20, 0).putInt(keyType).done(SET, 4);
	}

	/** Reply: the certificate as counted data. */
	public DxWireData constructGetServerCert(int certType)
	{
		return request(21, 0).putInt(certType).done(GET, 8192);
	}

	// ---- log events -------------------------------------------------------------------

	public DxWireData constructSetLogEvents(String dn, int[] eventIDs)
	{
		Request r = request(19, 0, dn).putInt(eventIDs.length);
		for (int i = 0; i < eventIDs.length; i++)
		{
			r.putInt(eventIDs[i]);
		}
		return r.done(SET, 4);
	}

	public DxWireData constructResetLogEvents(String dn)
	{
		return request(19, 1, dn).done(SET, 4);
	}

	// ---- replies ----------------------------------------------------------------------

	private static int intAt(byte[] reply, int length, int offset)
	{
		if (offset + 4 > length)
		{
			throw new IllegalArgumentException("Reply too short: " + length + " bytes");
		}
		return (reply[offset] & 0xFF) | (reply[offset + 1] & 0xFF) << 8
			| (reply[offset + 2] & 0xFF) << 16 | (reply[offset + 3] & 0xFF) << 24;
	}

	private static PositionInputStream stream(byte[] reply, int length)
	{
		return new PositionInputStream(new ByteArrayInputStream(reply, 0, length));
	}

	public int extractDirXMLVersion(byte[] reply, int length)
	{
		return intAt(reply, length, 0);
	}

	public String extractDriverSetDN(byte[] reply, int length)
	{
		try
		{
			return DSWire.WGetString(stream(reply, length));
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public int extractDriverState(byte[] reply, int length)
	{
		return intAt(reply, length, 0);
	}

	public int extractDriverStartOption(byte[] reply, int length)
	{
		return intAt(reply, length, 0);
	}

	public int extractDriverCacheLimit(byte[] reply, int length)
	{
		return intAt(reply, length, 0);
	}

	public int extractDriverActionResultHandle(byte[] reply, int length)
	{
		return intAt(reply, length, 0);
	}

	public int extractDriverActionResultSize(byte[] reply, int length)
	{
		return intAt(reply, length, 4);
	}

	public int extractReadDriverCacheResultHandle(byte[] reply, int length)
	{
		return intAt(reply, length, 0);
	}

	public int extractReadDriverCacheResultSize(byte[] reply, int length)
	{
		return intAt(reply, length, 4);
	}

	public int extractReadDriverCachePositionToken(byte[] reply, int length)
	{
		return intAt(reply, length, 8);
	}

	public long extractJobRunningState(byte[] reply, int length)
	{
		return intAt(reply, length, 4);
	}

	public long extractJobConfigState(byte[] reply, int length)
	{
		return intAt(reply, length, 8);
	}

	/** The next run time in milliseconds; the reply holds seconds. */
	public long extractJobNextTime(byte[] reply, int length)
	{
		return (intAt(reply, length, 12) & 0xFFFFFFFFL) * 1000;
	}

	public int extractCheckObjectPasswordResult(byte[] reply, int length)
	{
		return intAt(reply, length, 0);
	}

	public boolean[] extractGetPasswordsState(byte[] reply, int length)
	{
		boolean[] states = new boolean[intAt(reply, length, 0)];
		for (int i = 0; i < states.length; i++)
		{
			states[i] = intAt(reply, length, 4 + 4 * i) != 0;
		}
		return states;
	}

	public int extractNamedPasswordsSize(byte[] reply, int length)
	{
		return intAt(reply, length, 0);
	}

	public int extractNamedPasswordsCount(byte[] reply, int length)
	{
		return intAt(reply, length, 4);
	}

	public String extractPasswordName(byte[] reply, int length, int index)
	{
		return namedPasswordStrings(reply, length, index, 1)[0];
	}

	/** The name and the description of the index'th named password. */
	public String[] extractPasswordNameAndDesc(byte[] reply, int length, int index)
	{
		return namedPasswordStrings(reply, length, index, 2);
	}

	private static String[] namedPasswordStrings(byte[] reply, int length, int index, int perEntry)
	{
		try
		{
			PositionInputStream in = stream(reply, length);
			in.skip(8);
			String[] result = new String[perEntry];
			for (int i = 0; i <= index; i++)
			{
				for (int j = 0; j < perEntry; j++)
				{
					result[j] = DSWire.WGetString(in);
					DSWire.WGetAlign32(in);
				}
			}
			return result;
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public byte[] extractServerCert(byte[] reply, int length)
	{
		try
		{
			return DSWire.WGetData(stream(reply, length));
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}
}
