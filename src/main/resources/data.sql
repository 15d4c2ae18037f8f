-- The six roles that the @Secured annotations name and the first account (admin@eltador.local,
-- password eltador), holding admin and sadmin. INSERT IGNORE leaves rows that already exist.
INSERT IGNORE INTO roles (id, role) VALUES (1, 'admin'), (2, 'sadmin'), (3, 'ouvreur'), (4, 'declarant'), (5, 'comptable'), (6, 'livreur');
INSERT IGNORE INTO users (id, username, nom_complet, password, validate) VALUES (1, 'admin@eltador.local', 'Administrateur', '$2a$10$wIYul2L4ik7iOqjzYnS4LuTqgOBZ5cb5hSVz07jxEOCF32PX5zDHK', true);
INSERT IGNORE INTO users_roles (user_id, role_id) VALUES (1, 1), (1, 2);
