/*
 * Produces 64-bit ids that rise over time from one mutable instance. Each id packs the
 * milliseconds since the epoch, the datacenter id, the worker id and a per-millisecond sequence.
 * nextId reads and updates the shared sequence and last timestamp under the instance lock.
 */
package cn.com.ixvolio.ccms.utils;

/**
 * Snowflake ids: 41 bits of milliseconds since 2019-01-01, 5 bits of datacenter id, 5 bits of
 * worker id and a 12-bit sequence within the same millisecond.
 */
public class SnowflakeIdWorker {

	private static final long EPOCH = 1546300800000L;
	private static final long WORKER_BITS = 5L;
	private static final long DATACENTER_BITS = 5L;
	private static final long SEQUENCE_BITS = 12L;
	/**
	 * ~(-1 << 5) is 31; both ids use 5 bits, so this one bound checks both of them.
	 */
	private static final long MAX_ID = ~(-1L << WORKER_BITS);
	/**
	 * ~(-1 << 12) is 4095, the highest sequence number within one millisecond.
	 */
	private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

	private final long workerId;
	private final long datacenterId;
	private long sequence = 0L;
	private long lastTimestamp = -1L;

	public SnowflakeIdWorker(long workerId, long datacenterId) {
		if (workerId > MAX_ID || workerId < 0 || datacenterId > MAX_ID || datacenterId < 0) {
			throw new IllegalArgumentException("worker and datacenter ids must lie between 0 and " + MAX_ID);
		}
		this.workerId = workerId;
		this.datacenterId = datacenterId;
	}

	/**
	 * Synchronized because sequence and lastTimestamp are read and written together on every call.
	 */
	public synchronized long nextId() {
		long timestamp = System.currentTimeMillis();
		// Throws rather than risk handing out an id that was already issued.
		if (timestamp < lastTimestamp) {
			throw new IllegalStateException("clock moved backwards");
		}
		if (timestamp == lastTimestamp) {
			// 4095 + 1 masks to 0, which means this millisecond's 4096 ids are used up.
			sequence = (sequence + 1) & SEQUENCE_MASK;
			if (sequence == 0) {
				// Spins until the clock reaches the next millisecond.
				while (timestamp <= lastTimestamp) {
					timestamp = System.currentTimeMillis();
				}
			}
		} else {
			sequence = 0L;
		}
		lastTimestamp = timestamp;
		// The timestamp is shifted left 22 bits, the datacenter 17 and the worker 12. For example,
		// datacenter 1, worker 2 and sequence 3 give a low part of 131072 | 8192 | 3 = 139267.
		return ((timestamp - EPOCH) << (WORKER_BITS + DATACENTER_BITS + SEQUENCE_BITS))
				| (datacenterId << (WORKER_BITS + SEQUENCE_BITS))
				| (workerId << SEQUENCE_BITS)
				| sequence;
	}
}
