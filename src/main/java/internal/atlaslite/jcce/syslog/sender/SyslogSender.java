/*
 * Sends syslog octet-string payloads by building a transport-specific delegate (UDP, TCP/TLS or
 * file) from the destination settings on first use and forwarding each send to it. The nested
 * factory holds the destination, driver context and an optional status recorder, and hands out new
 * senders built from them. When a recorder is present, each send reports success or failure and
 * records its duration. A failed send cleans up and discards the delegate, so the next send builds
 * a new one.
 */
package internal.atlaslite.jcce.syslog.sender;

import internal.atlaslite.jcce.delivery.AbstractStatusReporter;
import internal.atlaslite.jcce.delivery.HasStatusReporting;
import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.delivery.Sender;
import internal.atlaslite.jcce.delivery.SenderFactory;
import internal.atlaslite.jcce.exception.CoreCommunicationException;
import internal.atlaslite.jcce.exception.CoreInitializationException;
import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.logging.driver.shared.impl.StatusRecorder;
import internal.atlaslite.jcce.logging.driver.shared.impl.StatusSnapshot;
import internal.atlaslite.jcce.syslog.HasSyslogDestination;

import java.io.IOException;

public class SyslogSender extends AbstractStatusReporter<Integer> implements
		Sender<OctetStringElement>, HasStatusReporting<Integer> {

	/**
	 * The recorder may be null; every use of it in send is guarded, so the sender then does no
	 * status reporting.
	 */
	public static SenderFactory<OctetStringElement> getFactory(
			HasSyslogDestination destination, DriverContext driverContext,
			StatusRecorder<Integer, StatusSnapshot> recorder) {
		return new SyslogSenderFactory(destination, driverContext, recorder);
	}

	public static SenderFactory<OctetStringElement> getFactory(
			HasSyslogDestination destination, DriverContext driverContext) {
		// Overload without status reporting, passing a null recorder.
		return getFactory(destination, driverContext, null);
	}

	private final HasSyslogDestination m_destination;
	private final DriverContext m_context;
	private final StatusRecorder<Integer, StatusSnapshot> m_recorder;
	/**
	 * Left null until the first getDelegate call, and set back to null after a failed send or a
	 * cleanup, which is why it is not final.
	 */
	private Sender<OctetStringElement> m_delegate;

	public SyslogSender(HasSyslogDestination destination,
			DriverContext context,
			StatusRecorder<Integer, StatusSnapshot> recorder) {
		super();
		m_destination = destination;
		m_context = context;
		m_recorder = recorder;
	}

	protected HasSyslogDestination getDestination() {
		return m_destination;
	}

	protected DriverContext getContext() {
		return m_context;
	}

	protected StatusRecorder<Integer, StatusSnapshot> getRecorder() {
		return m_recorder;
	}

	/**
	 * Builds the delegate once and returns the cached one after that. The protocol picks the
	 * class: UDP needs only host and port, TCP and TLS share one class that also takes framing,
	 * protocol and context, and FILE resolves the target file against the context's default log
	 * directory. Any other protocol value leaves the delegate null, and null is returned.
	 */
	protected Sender<OctetStringElement> getDelegate() throws IOException,
			CoreCommunicationException, CoreInitializationException {
		if (m_delegate == null) {
			switch (getDestination().getSyslogProtocol()) {
			case UDP:
				m_delegate = new SyslogUDPSender(getDestination().getHost(),
						getDestination().getPort());
				break;
			case TCP:
			case TLS:
				m_delegate = new SyslogTCPSender(getDestination().getHost(),
						getDestination().getPort(), getDestination()
								.getSyslogMessageFraming(), getDestination()
								.getSyslogProtocol(), getContext());
				break;
			case FILE:
				m_delegate = new SyslogFileSender(getDestination()
						.getDestinationFile(getContext().getDefaultLogDir()));
				break;
			default:
				break;
			}
		}
		return m_delegate;
	}

	@Override
	public void send(OctetStringElement payload)
			throws CoreCommunicationException, IOException {
		// The start time is read only when a recorder will use it; otherwise it stays 0 and is
		// never reported.
		long start = 0;
		if (getRecorder() != null)
			start = System.currentTimeMillis();
		boolean failed = false;
		try {
			getDelegate().send(payload);
			// Code 0 with no exception reports a successful send.
			if (getRecorder() != null)
				getRecorder().receiveReport(0, null);
		} catch (CoreCommunicationException e) {
			failed = true;
			// Each failure reports code -1 together with its exception before it is rethrown.
			if (getRecorder() != null)
				getRecorder().receiveReport(-1, e);
			throw e;
		} catch (IOException e) {
			failed = true;
			if (getRecorder() != null)
				getRecorder().receiveReport(-1, e);
			throw e;
		} catch (CoreInitializationException e) {
			failed = true;
			if (getRecorder() != null)
				getRecorder().receiveReport(-1, e);
			throw new IOException(e);
		} finally {
			// Recording the duration in finally times successes and all three failure kinds the
			// same way.
			if (getRecorder() != null)
				getRecorder().recordSendDuration(start);
			if (failed) {
				// drop the broken delegate so the next send creates a new one
				try {
					// After a send failure this cleans up the cached delegate. If the failure came
					// from building the delegate, the field is still null and getDelegate tries to
					// build it again. Any throwable here is swallowed so the original exception is
					// the one that propagates.
					getDelegate().cleanup();
				} catch (Throwable t) {
				}
				m_delegate = null;
			}
		}
	}

	@Override
	public void cleanup() throws CoreCommunicationException, IOException {
		// Calling this with no delegate does nothing. Errors from the delegate are swallowed, and
		// the reference is cleared either way.
		if (m_delegate != null) {
			try {
				m_delegate.cleanup();
			} catch (Throwable t) {
			} finally {
				m_delegate = null;
			}
		}
	}

	@Override
	public boolean isThreadSafe() {
		return isSenderThreadSafe(getDestination());
	}

	/**
	 * Every branch returns false, so senders and factories report themselves as not thread-safe
	 * for any protocol.
	 */
	private static boolean isSenderThreadSafe(HasSyslogDestination dest) {
		switch (dest.getSyslogProtocol()) {
		case TCP:
		case TLS:
			return false;
		case FILE:
		case UDP:
		default:
			return false;
		}
	}

	/**
	 * Each sender from newSender starts with no delegate and builds its own on first send.
	 */
	protected static class SyslogSenderFactory implements
			SenderFactory<OctetStringElement> {

		private final HasSyslogDestination m_destination;
		private final DriverContext m_driverContext;
		private final StatusRecorder<Integer, StatusSnapshot> m_recorder;

		protected SyslogSenderFactory(HasSyslogDestination destination,
				DriverContext driverContext,
				StatusRecorder<Integer, StatusSnapshot> recorder) {
			super();
			m_destination = destination;
			m_driverContext = driverContext;
			m_recorder = recorder;
		}

		protected HasSyslogDestination getDestination() {
			return m_destination;
		}

		protected DriverContext getDriverContext() {
			return m_driverContext;
		}

		protected StatusRecorder<Integer, StatusSnapshot> getRecorder() {
			return m_recorder;
		}

		@Override
		public boolean isSenderThreadSafe() {
			return SyslogSender.isSenderThreadSafe(getDestination());
		}

		@Override
		public boolean isSameDestination(SenderFactory<?> otherFactory) {
			// every factory is treated as a distinct target
			return false;
		}

		@Override
		public SyslogSender newSender() {
			// Every call returns a new sender that shares this factory's destination, context and
			// recorder objects.
			return new SyslogSender(getDestination(), getDriverContext(),
					getRecorder());
		}

		@Override
		public Class<? extends Sender<OctetStringElement>> getSenderClass() {
			return SyslogSender.class;
		}

	}

}
