package org.zennodor.http.holder;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A list built by an answer's parser, carried as the answer's data.
 */
public class ListData<T>
{
	@Getter
	@Setter
	private List<T> list;
}
