/*
 * Pairs a BigDecimal amount with a Currency.
 */
package app.billing;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * A price amount together with its currency.
 */
public class Price {
	private final BigDecimal currency;
	private final Currency amount;

	/**
	 * getAmount returns the first argument and getCurrency returns the second.
	 */
	public Price(BigDecimal currency, Currency amount) {
		this.currency = currency;
		this.amount = amount;
	}

	public Currency getCurrency() {
		return amount;
	}

	public BigDecimal getAmount() {
		return currency;
	}
}
