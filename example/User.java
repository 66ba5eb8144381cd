/*
 * Marks an entity for SqlUtil: its values go to table t_user, id is declared an integer primary
 * key, and name has columnCount 16, the maximum length SqlUtil enforces.
 */
import com.galtaro.commom.sqlutil.Column;
import com.galtaro.commom.sqlutil.Column.ColumnTaype;
import com.galtaro.commom.sqlutil.Column.PrimaryKeyTag;
import com.galtaro.commom.sqlutil.Table;

/** An entity for SqlUtil. */
@Table("t_user")
public class User {
    @Column(columnName = "id", columnType = ColumnTaype.integer, primaryKeyTag = PrimaryKeyTag.Yes)
    private int id;
    @Column(columnName = "name", columnCount = 16)
    private String name;

    public User(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
