/** The interface that Example's setter takes. */
public interface UserRepo {
    User find(int id);
}
