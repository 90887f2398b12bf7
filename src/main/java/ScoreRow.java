/**
 * Holds one row built from seven tokens in fixed order; two are parsed as integers, and online is
 * true only for "1".
 */
class ScoreRow {
	String name;
	int rank;
	int points;
	String avatar;
	String nickname;
	boolean online;
	String extra;

	public ScoreRow(String[] tokens) {
		this.name = tokens[0];
		this.rank = Integer.parseInt(tokens[1]);
		this.points = Integer.parseInt(tokens[2]);
		this.avatar = tokens[3];
		this.nickname = tokens[4];
		this.online = tokens[5].equals("1");
		this.extra = tokens[6];
	}
}
