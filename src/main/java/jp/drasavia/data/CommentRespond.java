package jp.drasavia.data;

import java.io.Serializable;

/**
 * The comment whose replies the reply screen opens on, as the screen that starts it hands it over.
 */
public class CommentRespond implements Serializable {
	public int commentNo;
	public int titleNo;
	public int articleNo;
	public String contents = "";
}
