package com.zenmeno.tpms.twitter;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter 登入: consumer key, secret and OAuth addresses come from twitter4j's own
 * configuration (twitter4j.properties or twitter4j.* system properties).
 */
public final class TwitterUtil {
	private static TwitterUtil instance = new TwitterUtil();

	private TwitterFactory twitterFactory;
	private Twitter twitter;
	private RequestToken requestToken = null;

	private TwitterUtil() {
		twitterFactory = new TwitterFactory();
		twitter = twitterFactory.getInstance();
	}

	public static TwitterUtil getInstance() {
		return instance;
	}

	/**
	 * Asks for a request token; later calls of the same sign-in return the same token. Once
	 * that sign-in holds its access token, the next call starts a new Twitter and asks a new
	 * token. Null on failure.
	 */
	public synchronized RequestToken getRequestToken() {
		if (twitter.getAuthorization().isEnabled()) {
			twitter = twitterFactory.getInstance();
			requestToken = null;
		}
		if (requestToken == null) {
			try {
				requestToken = twitter.getOAuthRequestToken(ConstantValues.TWITTER_CALLBACK_URL);
			} catch (TwitterException | IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return requestToken;
	}

	public Twitter getTwitter() {
		return twitter;
	}

	public void setTwitterFactory(AccessToken accessToken) {
		twitter = twitterFactory.getInstance(accessToken);
	}
}
