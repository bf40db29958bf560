create table if not exists tb_sys_param (
    id varchar(64) primary key,
    value text
);

create table if not exists tb_admin (
    id serial primary key,
    role_id int not null,
    certificate text not null,
    certificatesn varchar(128) not null
);

create table if not exists tb_user (
    id serial primary key,
    username varchar(64) not null unique,
    password varchar(128) not null,
    cellphone varchar(32) not null unique
);

create table if not exists tb_oid (
    id serial primary key,
    oid varchar(128) not null unique,
    value varchar(128) not null,
    enable int not null default 1
);

create table if not exists tb_order (
    id serial primary key,
    order_no varchar(64),
    user_id int,
    serial_number varchar(64) unique,
    client_id varchar(128),
    csr text,
    token_info text,
    chain_cert text,
    status int,
    create_date timestamp,
    install_date timestamp,
    revoke_date timestamp
);

create table if not exists tb_endorsement (
    id serial primary key,
    order_id int references tb_order (id),
    apply_info text,
    auth_info text,
    apply_purpose text,
    auth_purpose text,
    challenge_code varchar(32),
    baseimg text,
    nonce varchar(128) unique,
    pkcs7 text,
    endorser_cert text,
    endorser_subject text,
    status int,
    create_date timestamp,
    expiry_date timestamp,
    endorse_date timestamp,
    revoke_date timestamp,
    name varchar(128),
    idno varchar(64),
    begin_date timestamp,
    end_date timestamp,
    purpose text,
    chain_cert text,
    endorser text,
    chain_cert_subject text,
    serial_number varchar(64),
    endorser_sn varchar(128)
);
