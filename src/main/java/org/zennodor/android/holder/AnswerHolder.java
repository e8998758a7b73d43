/*
 * Pairs a query string with an integer result. The setters return this so they can be chained, and
 * the one-argument constructor uses an empty query.
 */
package org.zennodor.android.holder;

public class AnswerHolder {
  private String query;
  private int result;

  public AnswerHolder(String query, int result) {
    setQuery(query);
    setResult(result);
  }

  public AnswerHolder(int result) {
    setQuery("");
    setResult(result);
  }

  public AnswerHolder setQuery(String value) {
    query = value;
    return this;
  }

  public AnswerHolder setResult(int value) {
    result = value;
    return this;
  }

  public String getQuery() {
    return query;
  }

  public int getResult() {
    return result;
  }
}
