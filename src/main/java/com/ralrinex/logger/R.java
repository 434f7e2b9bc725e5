package com.ralrinex.logger;

public final class R {
	private R() {
	}
}
