package org.zennodor.http.holder;

import lombok.Getter;

/**
 * The data of an answer that carries its payload under "content".
 */
public class ContentHolder<T>
{
	@Getter
	private T content;
}
