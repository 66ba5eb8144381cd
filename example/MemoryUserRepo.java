/** The UserRepo that beans.xml wires into Example. */
public class MemoryUserRepo implements UserRepo {
    @Override
    public User find(int id) {
        return new User(id, "bob");
    }
}
