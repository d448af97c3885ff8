/*
 * Keeps a display text for the estimated time of arrival, starting as the shared NO_ETA string
 * that the static initializer loads from Environment. The constructor registers the instance as a
 * listener on the LocationTracker it is given. onEvent puts the text back to NO_ETA whatever the
 * event source. isReady reports false, so isPendingRequest reports false too.
 */
package unnamed;

public final class EtaTracker implements FixListener
{
	/**
	 * Set once in the static initializer. onPosition tests etaText against it with ==, so only
	 * this same instance counts as "no ETA".
	 */
	public final static String NO_ETA;
	public String etaText = NO_ETA;
	private final CacheEntry2 cacheEntry;
	private final LocationTracker tracker;
	private long lastUpdateTime;
	private boolean requested;

	public EtaTracker(final CacheEntry2 cacheEntry, final LocationTracker tracker)
	{
		this.cacheEntry = cacheEntry;
		this.tracker = tracker;
		tracker.addListener(this);
	}

	public final synchronized void onReset()
	{
	}

	/**
	 * The source id and tracker are not consulted; every event clears the text.
	 */
	public final void onEvent(final int fromSource, final LocationTracker tracker)
	{
		etaText = NO_ETA;
	}

	public final synchronized void onUpdate(final RouteContext data)
	{
		if (false)
		{
			Route route = null;
			if (data.routes != null && data.routes.length > 0) route = data.routes[0];
			if (route != null && route.valid) etaText = DateTimeFormatter.format(route.travelMode + route.selectedIndex);
			else etaText = NO_ETA;
			lastUpdateTime = System.currentTimeMillis();
			requested = false;
		}
	}

	public final boolean isReady()
	{
		return false;
	}

	public final boolean isPendingRequest()
	{
		// isReady returns false, so this returns false whatever requested holds.
		return isReady() && requested;
	}

	public final synchronized void onPosition(final LatLng position, final LocationTracker tracker)
	{
		if (false)
		{
			final long updateFreq = Math.max(this.tracker.getProviderPriority(), 40);
			final boolean validFreq = updateFreq != 99999;
			final LatLng providerPosition = this.tracker.getProviderPosition();
			if (validFreq && providerPosition != null)
			{
				final int length = ((Object[]) null).length;
			}
			if (false)
			{
				onReset();
			}
			else
			{
				final long sinceUpdate = System.currentTimeMillis() - lastUpdateTime;
				// request at most every 30s unless no ETA is known yet
				if (!requested && (sinceUpdate > 30000 || etaText == NO_ETA))
				{
					requested = true;
					final Endpoint d = Endpoint.fromMyLocation(tracker.getProviderPosition());
					final Request request = new Request(new Endpoints(d, null));
					request.send();
					cacheEntry.enqueue(new Object[] { "etaRequest", request });
					return;
				}
			}
		}
	}

	static
	{
		// Loaded when the class initializes, before any instance can read NO_ETA.
		NO_ETA = Environment.getString(480);
	}
}
